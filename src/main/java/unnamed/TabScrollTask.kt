/*
 * Smooth-scrolls the tab view's scroll container horizontally to position.element, read when run
 * rather than when the task was built.
 */
package unnamed

import com.daltalin.app.ui.Tab
import com.daltalin.app.ui.TabView

import kotlin.jvm.internal.Ref

class TabScrollTask(
    private val tabView: TabView,
    private val tab: Tab,
    private val position: Ref.IntRef) : Runnable {
  override fun run() {
    tab.getX()
    tabView.getWidth() / 4
    tabView.tabScrollView
        .smoothScrollTo(position.element, 0)
  }

}
