/*
 * Computes a file's size on whatever thread runs this, then shows the formatted size in the dialog
 * on the UI thread.
 */
package unnamed

import com.daltalin.filemanager.EditFileDialog
import com.daltalin.filemanager.FileManager
import java.io.File

class SizeUpdater(
    private val dialog: EditFileDialog,
    private val file: File
) : Runnable {
    override fun run() {
        val size = FileManager.calculateSize(file)
        ThreadUtils.runOnUiThread {
            dialog.sizeView.text = UriAccess.getSize(size)
        }
    }
}
