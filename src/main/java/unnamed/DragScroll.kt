package unnamed

import com.daltalin.app.ui.Tab
import com.daltalin.app.ui.TabView

/**
 * After a dragged tab moved to another place of the strip, scrolls the strip so the tab stays
 * under the finger at [x].
 */
class DragScroll(private val tabView: TabView, private val tab: Tab, private val x: Float) : Runnable {
    override fun run() {
        // Tab centre minus x: a tab at 300 with width 100 and x 120 scrolls to 230.
        tabView.tabScrollView.scrollTo((tab.x + tab.width / 2 - x).toInt(), 0)
    }
}
