package com.daltalin.tree

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.daltalin.app.core.AppContext
import com.daltalin.app.ui.Dialog
import com.daltalin.app.ui.Window
import com.daltalin.ui.ActionBar
import com.qamar.editor.cpp.R
import java.util.Stack
import unnamed.TreeNode

/**
 * A list of the children of one node (the [parentNode]) with a path bar above it, a history of
 * the nodes opened before, a selection, and a line that tells what is selected. It belongs to a
 * window, or to a dialog.
 */
abstract class NodeList private constructor(
    val appContext: AppContext,
    private val window: Window?,
    private val dialog: Dialog?
) : LinearLayout(appContext) {

    constructor(window: Window) : this(window.context, window, null)

    constructor(dialog: Dialog) : this(dialog.context, null, dialog)

    /** Picks the children the list shows. */
    fun interface NodeFilter {
        fun accept(node: TreeNode): Boolean
    }

    val ownerWindow: Window
        get() = window ?: throw IllegalStateException("This list belongs to a dialog")

    val actionBar: ActionBar
        get() = window?.actionBar ?: dialog!!.actionBar

    lateinit var parentNode: TreeNode
        private set

    val history = Stack<TreeNode>()

    private val selection = LinkedHashSet<TreeNode>()

    open val selectedNodes: Collection<TreeNode>
        get() = ArrayList(selection)

    var onNodeClickListener: NodeView.OnNodeClickListener? = null

    var onNodeLongClickListener: NodeView.OnNodeLongClickListener? = null

    val pathView = PathView(appContext)

    private val listView = ListView(appContext)

    val selectionsView = TextView(appContext)

    /** The name field (R.id.file_name) that a save dialog shows under the list. */
    private val fileNameView = EditText(appContext)

    private var adapter: NodeAdapter? = null

    private var filter: NodeFilter? = null

    init {
        orientation = VERTICAL
        addView(pathView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(listView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        selectionsView.visibility = View.GONE
        addView(selectionsView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        fileNameView.id = R.id.file_name
        fileNameView.isSingleLine = true
        fileNameView.visibility = View.GONE
        addView(fileNameView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        listView.setOnItemClickListener { _, view, _, _ ->
            onNodeClickListener?.onNodeClick(view as NodeView)
        }
        listView.setOnItemLongClickListener { _, view, _, _ ->
            onNodeLongClickListener?.onNodeLongClick(view as NodeView)
            onNodeLongClickListener != null
        }
    }

    fun getListView(): ListView = listView

    fun setAdapter(adapter: NodeAdapter) {
        this.adapter = adapter
        listView.adapter = adapter
        refresh()
    }

    fun setFilter(filter: NodeFilter?) {
        this.filter = filter
        refresh()
    }

    /** Shows the children of [node]; the node shown before goes onto the history. */
    open fun openNode(node: TreeNode) {
        if (::parentNode.isInitialized && parentNode != node) history.push(parentNode)
        show(node)
    }

    /** Goes back to the node shown before, and returns it; null when there is none. */
    fun back(): TreeNode? {
        if (history.isEmpty()) return null
        val node = history.pop()
        show(node)
        return node
    }

    private fun show(node: TreeNode) {
        parentNode = node
        selection.clear()
        pathView.setNode(node)
        refresh()
        updateSelectionsView()
    }

    /** Reads the children of the shown node again. */
    fun refresh() {
        val adapter = adapter ?: return
        if (!::parentNode.isInitialized) return
        val filter = filter
        val nodes = parentNode.getChildren().filter { filter == null || filter.accept(it) }.sorted()
        adapter.setNodes(nodes)
    }

    fun clearNodes() {
        adapter?.clearItems()
    }

    fun addNode(node: TreeNode) {
        adapter?.let {
            it.addItem(node)
            it.notifyDataSetChanged()
        }
    }

    fun getBackNode(): TreeNode? = adapter?.backNode

    fun select(node: TreeNode) {
        selection.add(node)
        selectionChanged()
    }

    fun deselect(node: TreeNode) {
        selection.remove(node)
        selectionChanged()
    }

    fun isSelected(node: TreeNode): Boolean = node in selection

    /** Selects every node shown, but the back node. */
    fun selectAll() {
        selection.addAll(shownNodes())
        selectionChanged()
    }

    fun isAllSelected(): Boolean = selection.containsAll(shownNodes())

    fun clearSelection() {
        selection.clear()
        selectionChanged()
    }

    fun getSelectedNodesSize(): Int = selection.size

    private fun shownNodes(): List<TreeNode> {
        val adapter = adapter ?: return emptyList()
        val backNode = adapter.backNode
        return (0 until adapter.count).map { adapter.getItem(it) }.filter { it != backNode }
    }

    private fun selectionChanged() {
        adapter?.notifyDataSetChanged()
        updateSelectionsView()
    }

    /** Tells how many nodes are selected. */
    open fun updateSelectionsView() {
        if (selection.isEmpty()) {
            selectionsView.visibility = View.GONE
        } else {
            selectionsView.visibility = View.VISIBLE
            selectionsView.text = "${selection.size} selected"
        }
    }
}
