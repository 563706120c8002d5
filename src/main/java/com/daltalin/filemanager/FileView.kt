package com.daltalin.filemanager

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.format.DateFormat
import android.text.format.Formatter
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Priority
import com.bumptech.glide.load.data.DataFetcher
import com.daltalin.tree.NodeView
import com.qamar.editor.cpp.R
import unnamed.ThumbnailFetcher
import unnamed.TreeNode
import java.util.Date

/**
 * One row of the file list: icon, name, and size, time and permissions of the file.
 */
class FileView(context: Context) : NodeView(context) {

    private val iconView: ImageView
    private val labelView: TextView
    private val detailsView: TextView

    var label: String
        get() = labelView.text.toString()
        set(value) {
            labelView.text = value
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.file_view, this)
        iconView = findViewById(R.id.file_view_icon)
        labelView = findViewById(R.id.file_view_label)
        detailsView = findViewById(R.id.file_view_details)
    }

    constructor(context: Context, node: PathNode) : this(context) {
        setNode(node)
    }

    override fun setNode(value: TreeNode) {
        super.setNode(value)
        val node = value as PathNode
        label = node.getName()
        detailsView.text = describe(node)
        ThumbnailFetcher(context, node).loadData(Priority.NORMAL, object : DataFetcher.DataCallback<Drawable> {
            override fun onDataReady(data: Drawable?) = iconView.setImageDrawable(data)
            override fun onLoadFailed(e: Exception) {}
        })
    }

    private fun describe(node: PathNode): String {
        val file = node.file
        val permissions = (if (file.canRead()) "r" else "-") + (if (file.canWrite()) "w" else "-") + (if (file.canExecute()) "x" else "-")
        val time = DateFormat.getDateFormat(context).format(Date(node.lastModified)) + " " + DateFormat.getTimeFormat(context).format(Date(node.lastModified))
        return if (node.isDirectory) "$time  $permissions"
        else "${Formatter.formatFileSize(context, node.size)}  $time  $permissions"
    }
}
