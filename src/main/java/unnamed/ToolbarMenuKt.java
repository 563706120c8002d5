/*
 * Reports whether a toolbar's menu has at least one item in the given group.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuItem;

import com.daltalin.ui.Toolbar;

public final class ToolbarMenuKt {
    public static final boolean hasItemsFrom(Toolbar toolbar, int groupId) {
        Menu menu = toolbar.getMenu();
        return hasItemWithGroupId(menu, groupId);
    }

    public static final boolean hasItemWithGroupId(Menu menu, int groupId) {
        int i = 0;

        // Scans top-level items in index order and returns at the first match. Submenus are not
        // searched, and an empty menu yields false.
        for(int size = menu.size(); i < size; ++i) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() == groupId) {
                return true;
            }
        }

        return false;
    }
}
