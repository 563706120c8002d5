/*
 * Renders tree rows for a file list. When a back node exists, the first row is labelled "..",
 * selected items get a highlight background, and only PathNode items are ever added.
 */
package unnamed

import android.view.ViewGroup
import com.daltalin.filemanager.FileView
import com.daltalin.filemanager.PathNode
import com.daltalin.tree.NodeAdapter
import com.daltalin.tree.NodeList
import com.daltalin.tree.NodeView

class FileNodeAdapter(nodeList: NodeList) : NodeAdapter(nodeList) {
    override fun getView(position: Int, convertView: NodeView?, parent: ViewGroup): NodeView {
        val item = getItem(position)
        val view = item.asView(context, convertView)
        view.node = item
        // Row 0 is treated as the back entry whenever a back node is set. The cast throws if that
        // row's view is not a FileView.
        if (position == 0 && backNode != null)
            (view as FileView).label = ".."
        // Both branches set the background, because a recycled convertView may still carry the
        // highlight from another item.
        if (getSelection().contains(item))
            view.setBackgroundResource(android.R.color.holo_blue_light)
        else view.setBackgroundResource(com.qamar.editor.cpp.R.drawable.state_selector)
        return view
    }

    override fun getBackNode(): TreeNode? {
        return upNode
    }

    override fun addItem(node: TreeNode) {
        // Nodes of any other type are dropped without notice.
        if (node is PathNode)
            super.addItem(node)
    }
}
