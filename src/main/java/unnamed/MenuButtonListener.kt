package unnamed

import android.view.View
import com.daltalin.app.ui.WindowSlot

/**
 * The menu button of a slot's action bar: shows the app's menu under it.
 */
class MenuButtonListener(private val slot: WindowSlot) : View.OnClickListener {
    override fun onClick(view: View) {
        // The clicked button is the anchor the menu appears under.
        slot.appContext.windowManager.showPopupMenu(view)
    }
}
