package unnamed

import com.daltalin.app.ui.TabView
import java.util.TimerTask

/**
 * Run every 50 ms while a dragged tab is held at an edge of the tab strip: scrolls the strip one
 * step in the direction of [TabView.scrollTarget], on the UI thread.
 */
class ScrollTask(private val tabView: TabView) : TimerTask() {
    override fun run() {
        // 10 dp is converted to pixels on every run, for the view's current density.
        val step = DensityUtils.dpToPx(tabView.context, 10).toInt()
        tabView.post {
            // scrollTarget multiplies the step: 0 leaves the strip still and a negative value
            // scrolls left.
            tabView.tabScrollView.scrollBy(tabView.scrollTarget * step, 0)
        }
    }
}
