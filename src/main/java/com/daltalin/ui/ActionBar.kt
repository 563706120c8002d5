package com.daltalin.ui

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import com.qamar.editor.cpp.R
import unnamed.MenuAction

/**
 * The bar above a window or dialog: back button, title, progress bar, one button per action
 * shown as an action, an overflow button for the other actions, and the app menu button.
 * The actions come from [menu]; [mode] is the menu's filter mask (1 normal, 2 and 4 selection,
 * 8 search), so changing it swaps the actions shown.
 */
class ActionBar(context: Context) : LinearLayout(context), ActionMenu.OnActionMenuModifiedListener {

    /**
     * The bar listens to this menu, so any change to its actions or filter rebuilds the buttons.
     */
    val menu = ActionMenu(context)

    val backButton: View

    val titleView: TextView

    val progressBar: ProgressBar

    private val actionsLayout: LinearLayout

    val overflowButton: View

    val menuButton: View

    private val actionViews = HashMap<Int, View>()

    var mode: Int
        get() = menu.filterMask
        set(value) {
            menu.filterMask = value
        }

    var title: String
        get() = titleView.text.toString()
        set(value) {
            titleView.text = value
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val value = TypedValue()
        // When the theme has no actionBarSize, the minimum height stays at zero and the bar is as
        // tall as its tallest child.
        if (context.theme.resolveAttribute(R.attr.actionBarSize, value, true)) {
            minimumHeight = TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
        }

        backButton = ActionView(context).apply {
            setImageResource(R.drawable.ic_arrow_back)
            visibility = GONE
        }
        addView(backButton)

        titleView = TextView(context).apply {
            setSingleLine()
            setPadding(16, 0, 16, 0)
        }
        // Zero width with weight 1 lets the title take all the space left, which pushes the
        // buttons to the right edge.
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))

        progressBar = ProgressBar(context).apply { visibility = GONE }
        addView(progressBar)

        actionsLayout = LinearLayout(context)
        addView(actionsLayout)

        overflowButton = ActionView(context).apply {
            setImageResource(R.drawable.ic_more_vert)
            visibility = GONE
            setOnClickListener { showOverflow(it) }
        }
        addView(overflowButton)

        menuButton = ActionView(context).apply {
            setImageResource(R.drawable.ic_menu)
        }
        addView(menuButton)

        // This is registered last because onActionMenuModified uses actionsLayout and
        // overflowButton, which must already be set.
        menu.addListener(this)
    }

    fun addMode(mode: Int) {
        // Only the given bits are added. For example, mode 1 with addMode(8) becomes 9.
        this.mode = this.mode or mode
    }

    fun removeMode(mode: Int) {
        // Only the given bits are cleared. For example, 9 with removeMode(8) becomes 1.
        this.mode = this.mode and mode.inv()
    }

    fun addAction(action: MenuAction) = menu.addAction(action)

    /** Hides the action; an action the app id left out of the menu is hidden already. */
    fun hideAction(id: Int) {
        if (menu.containsId(id)) menu.hideAndDisableById(id)
    }

    fun showAction(id: Int) = menu.showAndEnableById(id)

    /** The button of a shown action, or null when the action is not shown as a button. */
    fun findActionView(id: Int): View? = actionViews[id]

    fun getActionView(id: Int): View? = findActionView(id)

    fun enableProgressBar(enabled: Boolean) {
        progressBar.visibility = if (enabled) VISIBLE else GONE
    }

    /**
     * Only top-level actions (parent 0) that have an icon and are not SHOW_AS_ACTION_NEVER get a
     * button.
     */
    private fun isButton(action: MenuAction): Boolean =
        action.parent == 0 && action.icon != 0 && action.showAsAction != android.view.MenuItem.SHOW_AS_ACTION_NEVER

    /** Rebuilds the buttons from the current actions, in their order. */
    override fun onActionMenuModified() {
        // The layout and map are cleared first, so a removed action loses its button and
        // findActionView returns null for it.
        actionsLayout.removeAllViews()
        actionViews.clear()
        val current = menu.currentActions.sortedBy { it.order }
        for (action in current.filter { isButton(it) }) {
            val view = ActionView(context)
            view.setImageResource(action.icon)
            view.contentDescription = if (action.title != 0) context.getString(action.title) else null
            view.isEnabled = !menu.isDisabled(action)
            view.setOnClickListener { action.performClick() }
            actionsLayout.addView(view)
            // An action with id 0 still gets a button, but it cannot be found by id.
            if (action.id != 0) actionViews[action.id] = view
        }
        // The overflow button shows only if some top-level action has no button; child actions do
        // not count.
        overflowButton.visibility = if (current.any { it.parent == 0 && !isButton(it) }) VISIBLE else GONE
    }

    /** Shows the actions that have no button in a popup under [anchor]. */
    fun showOverflow(anchor: View) {
        val overflow = ActionMenu(context)
        // The overflow menu gets the same mask, so the popup holds the actions of the current
        // mode.
        overflow.filterMask = menu.filterMask
        // Child actions pass this filter as well, since isButton is false for any action with a
        // parent.
        overflow.addActions(menu.currentActions.filter { !isButton(it) })
        val popupMenu = PopupMenu(context, anchor)
        overflow.populatePopupMenu(popupMenu)
        popupMenu.show()
    }
}
