package unnamed

import com.daltalin.filemanager.FileManager
import com.daltalin.tree.NodeList

/**
 * Hides files whose names start with a dot, unless the "Show hidden files" setting is on.
 */
class FileNodeFilter : NodeList.NodeFilter {
    /**
     * The setting is read on every call, so toggling it applies from the next pass.
     */
    override fun accept(node: TreeNode): Boolean = FileManager.SHOW_HIDDEN_FILES || !FileReader.isHiddenFile(node)
}
