package com.daltalin.app.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.children
import com.daltalin.app.core.AppContext
import com.daltalin.ui.Action
import com.daltalin.ui.ActionBar
import com.qamar.editor.cpp.R
import unnamed.MenuButtonListener
import unnamed.MenuPopulator
import unnamed.SlotClickListener

/**
 * Slot view whose windows are shown as tabs, one at a time, with the current window's action bar
 * placed above its content.
 */
class WindowSlot(
        context: Context, attrs: AttributeSet
) : FrameLayout(context, attrs), TabView.OnTabChangedListener, TabView.OnTabDroppedListener {

    /*
     * Subclass of FrameLayout that displays a set of windows as tabs.
     */

    lateinit var appContext: AppContext

    companion object {
        /**
         * Shared by every slot. Maps a replacement window to the window it replaced, and only
         * holds entries made by replaceWindow with remember set.
         */
        @JvmField
        val originals = HashMap<Window, Window>()
    }

    val actionBar: ActionBar
        get() {
            val actionBarViewGroup = actionBarHolder
            // The holder has a single child: the current window's bar, or the default bar when no
            // tab is current.
            val view = actionBarViewGroup.children.firstOrNull() as ActionBar?
            return view ?: defaultActionBar
        }

    var currentWindow: Window?
        get() {
            val currentTab = tabView.currentTab
            return currentTab?.nonNullWindow
        }
        set(window) {
            // Selecting a window first makes a hidden slot visible again. A null window clears the
            // current tab.
            if (isHidden) {
                show()
            }
            val tab = window?.tab
            tabView.currentTab = tab
        }

    /* Returns the position of the current window */
    val currentWindowPos: Int
        get() = tabView.getCurrentTabPos()

    /* Returns a list of all the windows owned by this slot */
    val originalWindows: List<Window>
        get() {
            // Each window that replaced another is reported as its original, at the same position.
            // With tabs [A, B] and originals {B to X}, the result is [A, X].
            val res = tabView.getWindows().toMutableList()
            originals.keys.forEach {
                val pos = res.indexOf(it)
                if (pos == -1)
                    return@forEach
                val orig = originals[it]
                res.removeAt(pos)
                res.add(pos, orig!!)
            }
            return res
        }

    val slotId: WindowManager.SlotId
        get() = windowManager.findSlotId(this)


    var windows: List<Window>
        get() = tabView.getWindows()
        set(windows) {
            clearWindows()
            appendWindows(windows)
        }

    private val windowManager: WindowManager
        get() = appContext.windowManager

    val isVisible: Boolean get() = visibility == View.VISIBLE
    val isHidden: Boolean get() = !isVisible

    var defaultActionBar: ActionBar
    private var actionBarHolder: ViewGroup

    private val tabView: TabView
    private val windowContent: FrameLayout
    private val emptyMessage: TextView

    val isMenuVisible: Boolean
        get() = actionBar.menuButton.visibility == View.VISIBLE

    @Action(title = 2131820618, icon = 2131230870, id = 2131296314, order = 999,
            showAsAction = Action.ShowAsAction.NEVER)
    fun Fullscreen() {
        windowManager.toggleSlot(this)
    }

    var showMenu: Boolean = false
        set(vis) {
            field = vis
            val visibility = if (vis) View.VISIBLE else View.GONE
            // Both bars are set because the holder may show a window's bar rather than the default
            // one. onTabChanged applies the flag again to each newly shown bar.
            defaultActionBar.menuButton.visibility = visibility
            actionBar.menuButton.visibility = visibility
        }

    init {
        val layoutFactory = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflation must come first, because every findViewById below looks up views from this
        // layout.
        layoutFactory.inflate(R.layout.window_slot, this)

        defaultActionBar = ActionBar(context)
        (defaultActionBar.menuButton)
                .setOnClickListener(MenuButtonListener(this))
        MenuPopulator.populateMenu(context, this, defaultActionBar.menu)
        actionBarHolder = findViewById(R.id.actionbar_holder)
        actionBarHolder.addView(defaultActionBar)

        tabView = findViewById(R.id.tabview)
        tabView.onTabChangedListener = this
        tabView.onTabDroppedListener = this

        windowContent = findViewById(R.id.window_content)

        setOnClickListener(SlotClickListener(this))
        emptyMessage = findViewById(R.id.message_no_windows_open)
    }

    /**
     * Removes a window from this slot
     *
     * @param window The [Window] to remove
     */
    fun removeWindow(window: Window) {
        // Throws if the window was never given a tab. The originals entry is keyed by the
        // replacement window, so removing it drops that mapping.
        val tabToRemove = window.tab!!
        tabView.removeTab(tabToRemove)
        originals.remove(window)
    }

    /**
     * Adds a new window to the slot, it is automatically appended to last tab
     *
     * @param window The [Window] to add
     */
    fun addWindow(window: Window) {
        if (tabView.containsWindow(window)) return
        val newTab = Tab(context)
        newTab.setWindow(window)
        window.tab = newTab
        tabView.addTab(newTab)
    }

    fun removeSelf() = appContext.windowManager.toggleSlot(this)


    fun appendWindow(window: Window) = insertWindow(-1, window)
    fun containsWindow(window: Window): Boolean = tabView.containsWindow(window)
    fun indexOfWindow(window: Window?) = if (window == null) -1 else tabView.indexOfTab(window.tab)

    /**
     * Inserts a new window into the slot at the given position
     *
     * @param index  The position where the window will be inserted. Values past the end are clamped
     *               to the tab count; a negative value inserts the window after the current one.
     * @param window The [Window] object to add.
     */
    fun insertWindow(index: Int, window: Window) {
        // Indexes past the end are clamped to the tab count. For example, index 9 with 3 tabs
        // inserts at 3.
        var position = if (index > tabView.tabCount) tabView.tabCount else index

        if (position < 0) {
            val pos = currentWindowPos
            position = pos + 1
            // After this recursive call the window is already in a tab, so the check below selects
            // it and returns.
            insertWindow(position, window)
        }

        if (tabView.containsWindow(window)) {
            tabView.setCurrentWindow(window)
            return
        }

        val tab = window.tab
        tabView.insertTab(position, tab!!)
        tabView.currentTab = tab
        // The window is recorded as belonging to this slot on every insert.
        window.setOriginalSlot(slotId)
    }

    fun setCurrentWindow(index: Int) = tabView.setCurrentTab(index)

    /**
     * Removes all windows from this slot.
     */
    fun clearWindows() {
        tabView.removeAllTabs()
    }

    /**
     * Shows this slot
     */
    fun show() {
        visibility = View.VISIBLE
    }


    /**
     * Appends the given windows to this slot.
     *
     * @param windows The windows to append
     */
    fun appendWindows(windows: List<Window>) =
            windows.forEach(::appendWindow)

    /**
     * Replaces a window within this slot
     *
     * @param which      The [Window] to replace
     * @param replacWith The [Window] that will replace the old one
     * @param remember   Whether to remember the original window
     */
    fun replaceWindow(which: Window, replacWith: Window, remember: Boolean) {
        val pos = indexOfWindow(which)
        if (pos == -1)
            throw IllegalArgumentException("The window that is being replaced does not exist")

        val oldTab = which.tab
        // The old tab is removed before inserting, so the new window takes exactly the old
        // position.
        tabView.removeTab(oldTab!!)

        // Insert the new window where the old one was
        insertWindow(pos, replacWith)

        // If a replacement is swapped back, the entry is dropped. Replacing A with B and
        // remembering stores {B to A}. Replacing B with A then removes that entry, so no stale
        // mapping is left.
        if (originals[which] === replacWith) // Remove duplicate entries
            originals.remove(which)
        else if (remember)
        // Remember window that was replaced
            originals[replacWith] = which
    }


    override fun onTabChanged(oldTab: Tab?, newTab: Tab?) {
        val actionBarHolder = actionBarHolder

        // Both holders are emptied first, since a view can have only one parent and the previous
        // bar and content must be detached.
        actionBarHolder.removeAllViews()
        windowContent.removeAllViews()
        emptyMessage.visibility = if (newTab == null) View.VISIBLE else View.GONE

        if (newTab != null) {
            val window = newTab.nonNullWindow
            val actionBar = window.actionBar
            val content = window.content

            actionBarHolder.addView(actionBar)
            actionBar.menuButton.visibility = if(showMenu) View.VISIBLE else View.GONE

            windowContent.addView(content)
            content!!.requestFocus()

            windowManager
                    .notifyWindowVisible(window, this)
        } else {
            actionBarHolder.addView(defaultActionBar)
        }

        // A slot that is hidden when its tab changes still asks the window manager to refresh menu
        // visibility.
        if (isHidden)
            windowManager.updateMenuVisibility()
    }

    override fun onTabDropped(tab: Tab?) {
        val window = tab!!.nonNullWindow
        window.setOriginalSlot(slotId)
    }

}
