/*
 * A tab strip entry: a FrameLayout inflated from R.layout.tab that shows an optional icon, an
 * editable title and a selection indicator. setWindow binds it to a Window and copies that
 * window's icon and title into the views. The tab is its own click listener. It walks up its
 * parent chain to find the enclosing TabView, and a click makes it that view's current tab. A
 * quick second click on a tab that is already current calls removeSelf on the nearest enclosing
 * WindowSlot.
 */
package com.daltalin.app.ui

import android.content.Context
import android.text.Editable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.qamar.editor.cpp.R
import unnamed.ThreadUtils

class Tab(
    context: Context,
) : FrameLayout(context), View.OnClickListener {

    private val iconView: ImageView
    private val titleView: TextView
    /**
     * Stays null until setWindow is called, so nonNullWindow throws before then.
     */
    private var window: Window? = null
    private val selectionIndicator: View
    /**
     * Uptime of the last click that landed on this tab while it was already current; starts at 0.
     */
    private var lastClickTime: Long = 0

    var icon: Int = 0
        set(resId) {
            field = resId
            // A value of 0 hides the icon view; any other value is loaded as a drawable resource
            // id.
            if (resId != 0) {
                iconView.setImageResource(icon)
                iconView.visibility = VISIBLE
            } else {
                iconView.visibility = GONE
            }
        }
    val title: String
        get() = titleView.text.toString()
    /**
     * Backed by the EDITABLE buffer type that setTitle requests.
     */
    val editableTitle: Editable
        get() = titleView.editableText


    // Shows the selection indicator only while this tab is selected.
    override fun setSelected(selected: Boolean) {
        if (selected) {
            selectionIndicator.visibility = VISIBLE
        } else {
            selectionIndicator.visibility = INVISIBLE
        }
    }

    fun setTitle(title: String) {
        titleView.setText(title, TextView.BufferType.EDITABLE)
    }

    /**
     * Reads the window's icon and title only at this call and stores the window for nonNullWindow.
     */
    fun setWindow(window: Window) {
        this.window = window
        this.icon = window.icon
        setTitle(window.title)
    }
    val nonNullWindow: Window
        get() = window!!

    /**
     * Walks up the parent chain and returns the nearest TabView ancestor, or null when there is
     * none.
     */
    internal val tabView: TabView?
        get() {
            var parentView = parent
            while (parentView != null) {
                if (parentView is TabView) {
                    return parentView
                }
                parentView = parentView.parent
            }
            return null
        }
    private val slot: WindowSlot?
        get() {
            var parentView = parent
            while (parentView != null) {
                if (parentView is WindowSlot) {
                    return parentView
                }
                parentView = parentView.parent
            }
            return null
        }

    /**
     * init registers this tab as its own listener, so v is this tab; tabView!! throws if the tab
     * sits in no TabView.
     */
    override fun onClick(v: View) {
        val clicked = v as Tab
        val view = tabView
        if (view!!.currentTab != this) {
            view.currentTab = clicked
        } else {
            // A second click on the current tab within 500 ms acts on the enclosing slot.
            if (ThreadUtils.uptimeMillis() - lastClickTime <= 500)
                // Timing example: clicks at 1000 and 1300 on the current tab are 300 ms apart, so
                // the slot is removed. A click that only makes the tab current records no time.
                slot?.removeSelf()
            else lastClickTime = ThreadUtils.uptimeMillis()
        }
    }

    init {
        setOnClickListener(this)
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT,
            Gravity.CENTER_HORIZONTAL
        )
        val mInflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflation must happen before the findViewById calls below that fill the view fields.
        mInflater.inflate(R.layout.tab, this)

        iconView = findViewById(R.id.tab_icon)
        titleView = findViewById(R.id.tab_title)
        selectionIndicator = findViewById(R.id.tab_selection_indicator)
    }
}
