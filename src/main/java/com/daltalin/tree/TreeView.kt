package com.daltalin.tree

import android.widget.LinearLayout
import android.widget.ScrollView
import com.daltalin.app.core.AppContext
import unnamed.TreeNode

/**
 * A tree of nodes: one row (a [ChildView]) per root; expanding a row shows its node's children
 * under it, one level deeper, in the order of the comparator; collapsing hides them again.
 */
class TreeView(val appContext: AppContext) : ScrollView(appContext) {

    private val rows = LinearLayout(appContext).apply { orientation = LinearLayout.VERTICAL }

    /** The rows each expanded row shows. */
    private val expanded = HashMap<ChildView, List<ChildView>>()

    private var comparator: Comparator<TreeNode>? = null

    private var onNodeClickListener: NodeView.OnNodeClickListener? = null

    private var onNodeLongClickListener: NodeView.OnNodeLongClickListener? = null

    init {
        addView(rows)
    }

    fun setOnNodeClickListener(listener: NodeView.OnNodeClickListener?) {
        onNodeClickListener = listener
    }

    fun setOnNodeLongClickListener(listener: NodeView.OnNodeLongClickListener?) {
        onNodeLongClickListener = listener
    }

    @Suppress("UNCHECKED_CAST")
    fun setComparator(comparator: Comparator<out TreeNode>) {
        this.comparator = comparator as Comparator<TreeNode>
    }

    fun setRoots(nodes: Collection<TreeNode>) {
        rows.removeAllViews()
        expanded.clear()
        for (node in sort(nodes)) {
            rows.addView(createRow(node, 0))
        }
    }

    internal fun expandNode(view: ChildView) {
        if (expanded.containsKey(view)) return
        var index = rows.indexOfChild(view)
        val children = sort(view.node.getChildren()).map { createRow(it, view.nesting + 1) }
        for (child in children) {
            rows.addView(child, ++index)
        }
        expanded[view] = children
    }

    internal fun collapseNode(view: ChildView) {
        val children = expanded.remove(view) ?: return
        for (child in children) {
            collapseNode(child)
            rows.removeView(child)
        }
    }

    private fun sort(nodes: Collection<TreeNode>): List<TreeNode> =
        comparator?.let { nodes.sortedWith(it) } ?: nodes.sorted()

    private fun createRow(node: TreeNode, nesting: Int): ChildView {
        val row = ChildView(this, node)
        row.nesting = nesting
        row.setOnClickListener { onNodeClickListener?.onNodeClick(row) }
        row.setOnLongClickListener {
            onNodeLongClickListener?.onNodeLongClick(row)
            onNodeLongClickListener != null
        }
        return row
    }
}
