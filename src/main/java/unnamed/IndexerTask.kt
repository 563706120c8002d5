/*
 * Runs JavaIndexer.index over the source files and index file, printing rather than rethrowing any
 * exception.
 */
package unnamed

import com.daltalin.lang.java.index.JavaIndexer
import java.io.File

class IndexerTask(
    private val sourceFiles: Array<File>,
    private val indexFile: File
) : Runnable {
    override fun run() {
        try {
            // The arguments are "-k", then each source path in order, then the index path last.
            val args = buildList {
                add("-k")
                sourceFiles.mapTo(this, File::getPath)
                add(indexFile.path)
            }.toTypedArray<String>()
            JavaIndexer.index(args)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
