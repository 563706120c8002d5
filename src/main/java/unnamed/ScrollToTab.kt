package unnamed

import com.daltalin.app.ui.Tab
import com.daltalin.app.ui.TabView

/**
 * Scrolls the tab strip so that the tab is wholly visible.
 */
class ScrollToTab(private val tabView: TabView, private val tab: Tab) : Runnable {
    override fun run() {
        val scrollView = tabView.tabScrollView
        val left = tab.left
        val right = tab.right
        // A tab cut off on the left is aligned to the left edge.
        if (left < scrollView.scrollX) {
            scrollView.smoothScrollTo(left, 0)
        } else if (right > scrollView.scrollX + scrollView.width) {
            // A tab cut off on the right is aligned to the right edge. With width 300, scrollX 100
            // and right 450, the scroll goes to 150.
            scrollView.smoothScrollTo(right - scrollView.width, 0)
        }
    }
}
