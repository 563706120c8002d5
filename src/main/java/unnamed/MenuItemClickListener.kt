package unnamed

import android.view.MenuItem

/**
 * Runs a menu action when its item is clicked.
 */
class MenuItemClickListener(private val action: MenuAction) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        action.performClick()
        // Returning true marks the click handled, so Android does nothing further with it.
        return true
    }
}
