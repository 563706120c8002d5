/*
 * A horizontally scrolling strip of Tab views, held in a LinearLayout inside a
 * HorizontalScrollView. It tracks one current tab, and each change hides the old tab's window,
 * notifies OnTabChangedListener and shows the new window. A long press records the tab's index in
 * draggedTabPos and posts TabDragStarter. onDragEvent then moves the dragged Tab live between
 * positions, and even between TabViews, as it crosses them. When a drag near an edge begins,
 * animateScrollTo schedules ScrollTask on a Timer every 50 ms. The Timer is cancelled on detach
 * and recreated on the next attach. The strip is hidden whenever shouldShowTabs is false.
 */
package com.daltalin.app.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.qamar.editor.cpp.R
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import unnamed.DensityUtils
import unnamed.DragScroll
import unnamed.HideScrollBarRunnable
import unnamed.ScrollTask
import unnamed.ScrollToTab
import unnamed.TabDragStarter
import unnamed.TabScrollTask
import unnamed.TabsClickListener

class TabView : FrameLayout,
    View.OnLongClickListener {
    var onTabChangedListener: OnTabChangedListener? = null
    internal val tabScrollView: HorizontalScrollView
    var onTabDroppedListener: OnTabDroppedListener? = null
    /**
     * Holds SCROLL_NONE, SCROLL_RIGHT or SCROLL_LEFT; animateScrollTo does nothing when asked for
     * the value already held here.
     */
    internal var scrollTarget = SCROLL_NONE
    // Flag shared with the scroll tasks.
    internal var scrolling = false
    private var scrollTask: TimerTask? = null
    private var timer = Timer()
    /**
     * Set on detach, because a cancelled java.util.Timer cannot schedule again; onAttachedToWindow
     * then builds a fresh Timer.
     */
    private var timerCancelled = false
    var currentTab: Tab? = null
        set(tab) {
            // Throws if no listener is set, even when the assignment would change nothing.
            if (onTabChangedListener == null) {
                throw IllegalStateException(
                    "TabView does not work without a OnTabChangedListener")
            }

            if (this.currentTab == tab) {
                return
            }

            // The outgoing tab is deselected and its window hidden only when the value actually
            // changes.
            if (currentTab != null) {
                currentTab!!.isSelected = false
                currentTab!!.nonNullWindow.onHide()
            }

            // With null, the listener gets (old, null) and no window is shown.
            if (tab == null) {
                onTabChangedListener!!.onTabChanged(this.currentTab, null)
                field = null
                return
            }

            tab.isSelected = true

            val window = tab.nonNullWindow
            // A window that is not yet initialized is restored before the listener runs.
            if (!window.isInitialized) {
                window.restore()
            }

            // The field still holds the old tab here, so the listener and this.currentTab both see
            // the previous value.
            onTabChangedListener!!.onTabChanged(this.currentTab, tab)

            window.onVisible()
            field = tab
            tabScrollView.post(
                ScrollToTab(this, tab))
        }
    private val tabLayout: LinearLayout
    var lastTimeClicked: Long = 0
    val tabCount: Int
        get() = tabLayout.childCount
    /**
     * Index the tab had in this strip when a long press started here; -1 means no drag began in
     * this view, and DROP and ENDED branch on this.
     */
    var draggedTabPos: Int

    constructor(context: Context) : super(context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.tabview, this)
        tabLayout = findViewById(R.id.tabs)
        tabLayout.setOnClickListener(
            TabsClickListener(this))
        tabScrollView = findViewById(R.id.tabscrollview)
        draggedTabPos = -1
    }

    constructor(context: Context, attrs: AttributeSet) : super(context,
        attrs) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.tabview, this)
        tabLayout = findViewById(R.id.tabs)
        tabLayout.setOnClickListener(
            TabsClickListener(this))
        tabScrollView = findViewById(R.id.tabscrollview)
        draggedTabPos = -1
    }

    /**
     * True for two or more tabs, or for exactly one tab whose window has showTabs set; false with
     * no tabs.
     */
    private val shouldShowTabs: Boolean
        private get() = tabCount > 1 || tabCount == 1 &&
                getTab(0).nonNullWindow.showTabs

    internal val slot: WindowSlot?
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

    fun isEmpty(): Boolean {
        return tabCount == 0
    }

    fun hasTabs(): Boolean {
        return !isEmpty()
    }

    /**
     * Removes the first tab until none are left; each removal goes through removeTab and may move
     * currentTab.
     */
    fun removeAllTabs() {
        while (hasTabs()) {
            removeTab(getTab(0))
        }
    }

    fun hideTabLayout() {
        tabLayout.visibility = GONE
    }

    fun showTabLayout() {
        tabLayout.visibility = VISIBLE
    }

    fun setCurrentWindow(window: Window) {
        currentTab = window.tab
    }

    fun getCurrentTabPos(): Int {
        return indexOfTab(currentTab)
    }

    /**
     * Drags whose local state is not a Tab are refused.
     */
    override fun onDragEvent(event: DragEvent): Boolean {
        if (event.localState !is Tab) {
            return false
        }
        val draggedTab = event.localState as Tab
        val action = event.action
        val x = event.x
        val y = event.y
        val scrollX = tabScrollView.scrollX.toFloat()
        when (action) {
            DragEvent.ACTION_DRAG_ENTERED -> {
                showTabLayout()
                return true
            }
            DragEvent.ACTION_DRAG_LOCATION -> {
                val margin = DensityUtils.dpToPx(context,
                    20f)
                // Within 20 dp of either edge, only auto-scrolling starts and no reordering
                // happens.
                if (x > width - margin) {
                    animateScrollTo(SCROLL_RIGHT)
                    return false
                }
                if (x < margin) {
                    animateScrollTo(SCROLL_LEFT)
                    return false
                }
                animateScrollTo(SCROLL_NONE)
                // scrollX + x turns the touch position into a coordinate inside the scrolled
                // content. With no tabs at all, the dragged tab is just appended.
                val swapTab = getTabAt(scrollX + x) ?: run {
                    tabLayout.addView(draggedTab)
                    return true
                }
                if (swapTab == draggedTab) {
                    return true
                }
                var pos = tabLayout.indexOfChild(swapTab)
                // Past the midpoint of the tab under the finger, the insertion index moves one to
                // the right. Example: swapTab.x 100 and width 80 give a midpoint of 140, so a
                // content x of 150 inserts after it.
                if (swapTab.x + swapTab.width / 2 < scrollX + x) {
                    pos++
                }
                if (tabLayout.indexOfChild(draggedTab) == pos) {
                    return true
                }
                if (containsTab(draggedTab)) {
                    // Removing the tab first shifts later indices down by one. Example: moving
                    // from index 1 toward pos 3 ends at index 2.
                    if (tabLayout.indexOfChild(draggedTab) < pos) {
                        pos--
                    }
                    tabLayout.removeView(draggedTab)
                }
                // Detaches the tab from any other parent, such as another strip, before it is
                // inserted here.
                val parentGroup = draggedTab.parent as? ViewGroup
                parentGroup?.removeView(draggedTab)
                tabLayout.addView(draggedTab, pos)
                tabScrollView.post(
                    DragScroll(this, draggedTab, x))
                return true
            }
            DragEvent.ACTION_DROP -> {
                draggedTab.visibility = VISIBLE
                draggedTab.setOnLongClickListener(this)
                animateScrollTo(SCROLL_NONE)
                // A tab dropped into an otherwise empty strip becomes current. The drop listener
                // hears only about tabs that did not start their drag here.
                if (tabCount == 1) {
                    currentTab = draggedTab
                }
                if (draggedTabPos == -1) {
                    onTabDroppedListener?.onTabDropped(draggedTab)
                }
                return true
            }
            DragEvent.ACTION_DRAG_EXITED -> {
                tabLayout.removeView(draggedTab)
                if (!shouldShowTabs) {
                    hideTabLayout()
                }
                animateScrollTo(SCROLL_NONE)
                return false
            }
            DragEvent.ACTION_DRAG_ENDED -> {
                minimumHeight = 0
                val start = event.result
                // Succeeds only if the drop was accepted and the tab now sits inside some TabView.
                val success = start && draggedTab.tabView != null
                // A failed drag that began here puts the tab back at its recorded index with the
                // theme's selectable background.
                if (draggedTabPos != -1 && !success) {
                    val outValue = TypedValue()
                    val theme = context.theme
                    theme.resolveAttribute(
                        android.R.attr.selectableItemBackground,
                        outValue, true)
                    draggedTab.setBackgroundResource(outValue.resourceId)
                    tabLayout.removeView(draggedTab)
                    draggedTab.visibility = VISIBLE
                    insertTab(draggedTabPos, draggedTab)
                }
                draggedTabPos = -1
                if (!shouldShowTabs) {
                    hideTabLayout()
                }
                return false
            }
            DragEvent.ACTION_DRAG_STARTED -> {
                // A 15 dp minimum height is applied for the drag and reset to 0 when it ends.
                minimumHeight = DensityUtils.dpToPx(context,
                    15f).toInt()
                if (draggedTabPos != -1) {
                    // If the drag started here and the reported point lies outside this view's
                    // bounds, the dragged tab is taken out of the layout.
                    if (y > height || y < 0 || x < 0 || x > width) {
                        tabLayout.removeView(draggedTab)
                        if (!shouldShowTabs) {
                            hideTabLayout()
                        }
                    }
                }
                return true
            }
            else -> {}
        }
        return false
    }

    /**
     * The tab stays in the layout but turns INVISIBLE, so indices are unchanged while a neighbour
     * is chosen. Example: with A, B, C and B current at index 1, A becomes current; with A current
     * at 0, B becomes current.
     */
    override fun onLongClick(v: View): Boolean {
        val draggedTab = v as Tab

        draggedTab.visibility = INVISIBLE
        draggedTab.isSelected = false
        draggedTabPos = tabLayout.indexOfChild(draggedTab)
        // The drag starts 250 ms after the long press, through TabDragStarter.
        postDelayed(
            TabDragStarter(this, draggedTab), 250)
        if (!shouldShowTabs) {
            hideTabLayout()
        }
        if (draggedTab == currentTab) {
            // Clearing first sends the listener an (old, null) change before the neighbour is
            // selected.
            currentTab = null
            if (tabCount > 1) {
                if (draggedTabPos == 0) {
                    setCurrentTab(1)
                } else {
                    setCurrentTab(draggedTabPos - 1)
                }
            } else {
                currentTab = null
            }
        }
        return true
    }

    /**
     * When the removed tab was current, the one before it becomes current, or the new first tab if
     * it was first. Example: removing index 2 of 4 selects index 1.
     */
    fun removeTab(tab: Tab) {
        var pos = tabLayout.indexOfChild(tab)
        tabLayout.removeView(tab)
        if (!shouldShowTabs) {
            hideTabLayout()
        }
        if (tab == currentTab) {
            if (tabCount > 0) {
                pos = if (pos > 0) pos - 1 else 0
                setCurrentTab(pos)
            } else {
                currentTab = null
            }
        }
    }

    /**
     * Appends the tab without changing currentTab, then shows or hides the strip to match
     * shouldShowTabs.
     */
    fun addTab(tab: Tab) {
        tab.setOnLongClickListener(this)
        tabLayout.addView(tab)
        if (shouldShowTabs) {
            showTabLayout()
        } else {
            hideTabLayout()
        }
    }

    /**
     * Linear scan comparing each tab's window; returns -1 when none matches.
     */
    fun getWindowPos(window: Window): Int {
        for (i in 0 until tabCount) {
            if (window ==
                getTab(i).nonNullWindow) {
                return i
            }
        }
        return -1
    }

    fun containsWindow(window: Window): Boolean {
        return getWindowPos(window) != -1
    }

    /**
     * A negative index appends. The resolved index goes to TabScrollTask through the shared
     * IntRef.
     */
    fun insertTab(index: Int, tab: Tab) {
        val ref = Ref.IntRef()
        ref.element = index
        if (ref.element < 0) {
            ref.element = tabCount
        }

        tab.setOnLongClickListener(this)
        try {
            tabLayout.addView(tab, ref.element)
        } catch (e: Exception) {
            throw e
        }

        // The first tab inserted into an empty strip becomes current.
        if (tabCount == 1) {
            currentTab = tab
        }
        // Only shows the strip here; it is never hidden from this method.
        if (shouldShowTabs) {
            showTabLayout()
        }
        tabScrollView.post(
            TabScrollTask(this, tab, ref))
    }

    fun indexOfTab(tab: Tab?): Int {
        return if (tab == null) {
            -1
        } else tabLayout.indexOfChild(tab)
    }

    fun animateScrollTo(i: Int) {
        if (i == scrollTarget) {
            return
        }
        scrollTarget = i
        // Any earlier task is cancelled and purged before a new one starts, so at most one
        // ScrollTask stays scheduled.
        if (scrollTask != null) {
            scrollTask!!.cancel()
            timer.purge()
        }
        scrollTask = ScrollTask(this)
        // A direction starts ScrollTask at once, repeating every 50 ms. SCROLL_NONE only posts
        // HideScrollBarRunnable for one second later.
        if (scrollTarget != SCROLL_NONE) {
            timer.schedule(scrollTask, 0, 50)
            setHorizontalScrollBarEnabled(true)
        } else {
            postDelayed(
                HideScrollBarRunnable(this), 1000)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (timerCancelled) {
            timer = Timer()
            timerCancelled = false
        }
    }

    /**
     * Cancels the task and the timer and resets the scroll target, so a later animateScrollTo for
     * the same direction is not skipped.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scrollTask?.cancel()
        scrollTask = null
        scrollTarget = SCROLL_NONE
        timer.cancel()
        timerCancelled = true
    }

    /**
     * An index out of range makes getChildAt return null, and the non-null cast then throws.
     */
    fun getTab(i: Int): Tab {
        return tabLayout.getChildAt(i) as Tab
    }

    /**
     * Returns a new list that reflects the order at call time.
     */
    fun getTabs(): List<Tab> {
        val tabs: MutableList<Tab> = ArrayList<Tab>()
        val count = tabLayout.childCount
        for (i in 0 until count) {
            tabs.add(
                tabLayout.getChildAt(i) as Tab)
        }
        return tabs
    }

    fun getWindows(): List<Window> {
        val windows: MutableList<Window> = ArrayList<Window>()
        val count = tabCount
        for (i in 0 until count) {
            windows.add(getTab(i).nonNullWindow)
        }
        return windows
    }

    fun containsTab(draggedTab: Tab): Boolean {
        return indexOfTab(draggedTab) != -1
    }

    // Returns the tab under the given x position; the last tab if the position lies past all tabs.
    fun getTabAt(xPos: Float): Tab? {
        val count = tabCount
        var currentAddedWidth = 0
        for (i in 0 until count) {
            val t = getTab(i)

            // Sums widths from the left, treating tabs as packed from 0. Example: widths 80 and
            // 100 with xPos 150 give 80, then 180, so the second tab is returned. Null is returned
            // only when there are no tabs.
            currentAddedWidth += t.width

            if (currentAddedWidth >= xPos) {
                return t
            }
            if (i + 1 == count) {
                return t
            }
        }
        return null
    }

    /**
     * Out-of-range indices are clamped. Example: 5 with three tabs selects index 2, and -1 selects
     * 0.
     */
    fun setCurrentTab(i: Int) {
        if (tabCount == 0) {
            return
        }
        var ni = i

        if (ni >= tabCount) {
            ni = tabCount - 1
        } else if (ni < 0) {
            ni = 0
        }
        currentTab = getTab(ni)
    }

    interface OnTabChangedListener {
        fun onTabChanged(oldTab: Tab?, newTab: Tab?)
    }

    interface OnTabDroppedListener {
        fun onTabDropped(droppedTab: Tab?)
    }

    /**
     * Direction values for scrollTarget: the sign gives the direction, and 0 means no scrolling.
     */
    companion object {
        const val SCROLL_NONE = 0
        var SCROLL_RIGHT = 1
        var SCROLL_LEFT = -1
    }
}
