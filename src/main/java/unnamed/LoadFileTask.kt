/*
 * Runs on a worker thread: FileManager.findNodes fills the window for the path, an interrupt only
 * ends the search, and the progress bar is then switched off on the UI thread.
 */
package unnamed

import com.daltalin.filemanager.FileManager
import com.daltalin.filemanager.FileWindow
import com.daltalin.filemanager.PathNode

class LoadFileTask(
    private val window: FileWindow,
    private val path: String,
    private val node: PathNode
) : Runnable {
    override fun run() {
        try {
            FileManager.findNodes(path, node, window)
        } catch (_: InterruptedException) {
            // ignore
        }
        ThreadUtils.runOnUiThread {
            window.enableProgressBar(false)
        }
    }
}
