package com.daltalin.tree

import android.content.Context
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.TextView
import unnamed.ScrollToBottomTask
import unnamed.TreeNode

/**
 * The path of the node a list shows, from its root, scrolled to its end.
 */
class PathView(context: Context) : FrameLayout(context) {

    val scrollView = HorizontalScrollView(context)

    private val pathText = TextView(context)

    init {
        scrollView.isHorizontalScrollBarEnabled = false
        scrollView.addView(pathText)
        addView(scrollView)
    }

    val path: String
        get() = pathText.text.toString()

    fun setNode(node: TreeNode) {
        val names = ArrayList<String>()
        var current: TreeNode? = node
        while (current != null) {
            names.add(current.getName())
            current = current.getParent()
        }
        pathText.text = names.reversed().joinToString(" / ")
        post(ScrollToBottomTask(this))
    }
}
