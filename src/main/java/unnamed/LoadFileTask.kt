package unnamed

import com.daltalin.filemanager.FileManager
import com.daltalin.filemanager.FileWindow
import com.daltalin.filemanager.PathNode
import kotlin.jvm.internal.Ref

class LoadFileTask(
    private val window: FileWindow,
    private val path: String,
    private val resultRef: Ref.ObjectRef<TreeNode>
) : Runnable {
    /**
     * Only InterruptedException is caught. Any other exception propagates before the progress bar
     * is hidden.
     */
    override fun run() {
        try {
            FileManager.loadPath(path, resultRef.element as PathNode, window)
        } catch (_: InterruptedException) {
            // ignore
        }
        ThreadUtils.runOnUiThread {
            window.enableProgressBar(false)
        }
    }
}
