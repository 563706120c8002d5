package com.daltalin.tree

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Space
import com.daltalin.app.core.AppContext
import com.qamar.editor.cpp.R
import unnamed.DensityUtils
import unnamed.TreeNode

internal class ChildView(treeView: TreeView) : NodeView(treeView.context), View.OnClickListener {
  private val expandButton: ImageButton
  private val nestingView: Space
  private val nodeViewHolder: FrameLayout
  private val treeView: TreeView
  private val appContext: AppContext
  private var clickListener: View.OnClickListener? = null
  private var expanded: Boolean = false
  /**
   * Indicates the leveled depth of the current node. This is leveled relative to other nodes
   * in depth and the builtin view padding etc, has nothing to do with view nesting.
   */
  var nesting = 0
    set(nesting) {
      // The stored value is the given depth. The Space is 30 dp for each level, the first
      // included, converted from dp once.
      field = nesting
      // A zero height means the Space only adds horizontal indentation.
      nestingView.layoutParams = LinearLayout.LayoutParams(DensityUtils.dp(appContext, 30 * (field + 1)).toInt(), 0)
    }

  override fun getNode(): TreeNode {
    return super.getNode()
  }

  init {
    this.treeView = treeView
    appContext = treeView.appContext

    val inflater = appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    inflater.inflate(R.layout.childview, this)

    expandButton = findViewById(R.id.expand_button)
    expandButton.setOnClickListener(this)

    nestingView = findViewById(R.id.node_nesting)

    nodeViewHolder = findViewById(R.id.node_view_holder)

    // Calls the superclass because this class's setOnClickListener override only stores an
    // external listener for leaf clicks.
    super.setOnClickListener(this)
  }

  constructor(treeView: TreeView, node: TreeNode) : this(treeView) {
    setNode(node)
  }

  fun expand() {
    treeView.expandNode(this)
    expandButton.setImageResource(R.drawable.ic_expand_less_black_48dp)
    expanded = true
  }

  fun collapse() {
    treeView.collapseNode(this)
    expandButton.setImageResource(R.drawable.ic_expand_more_black_48dp)
    expanded = false
  }

  override fun onClick(view: View) {
    // A leaf node forwards the click to the external listener. Either way, the expanded state
    // still toggles below.
    if (!node.hasChildren()) {
      if (clickListener != null)
        clickListener!!.onClick(this)
    }

    if (!expanded) {
      expand()
    } else {
      collapse()
    }
  }

  override fun setNode(node: TreeNode) {
    super.setNode(node)
    val nodeView = node.asView(appContext)
    nodeViewHolder.addView(nodeView)
    // Leaf nodes hide the expand button but keep its space, so siblings stay aligned.
    if (!node.hasChildren()) {
      expandButton.visibility = View.INVISIBLE
    }
  }

  override fun setOnClickListener(listener: View.OnClickListener?) {
    clickListener = listener
  }
}
