package unnamed

import android.view.View
import com.daltalin.app.ui.TabView

/**
 * Clicks on the tab strip: a second click within 500 ms makes the slot the only one shown, or
 * shows the others again, as a double click on the current tab does.
 */
class TabsClickListener(private val tabView: TabView) : View.OnClickListener {
    override fun onClick(v: View) {
        val now = ThreadUtils.uptimeMillis()
        // Uptime is not affected by changes to the wall clock. A gap of exactly 500 ms still
        // counts as a double click.
        if (now - tabView.lastTimeClicked <= 500) {
            tabView.slot?.removeSelf()
        }
        // Every click records its time, so a third quick click counts as a double click again.
        tabView.lastTimeClicked = now
    }
}
