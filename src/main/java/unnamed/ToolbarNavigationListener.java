/*
 * Forwards toolbar navigation clicks to the owner's window callback as a selection of a home menu
 * item.
 */
package unnamed;

import android.view.View;

public class ToolbarNavigationListener implements View.OnClickListener {

    public final ToolbarWrapper owner;
    public final SimpleMenuItem homeMenuItem;

    
    public ToolbarNavigationListener(ToolbarWrapper wb) {
		owner = wb;
        // Built once with owner.title as it is at construction, so later title changes are not
        // carried into the item.
        homeMenuItem = new SimpleMenuItem(owner.toolbar.getContext(), 0, android.R.id.home, 0, 0, owner.title);
	}

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a callback is set and the owner's menu is marked prepared.
        if (owner.windowCallback != null && owner.menuPrepared) {
            owner.windowCallback.onMenuItemSelected(0, homeMenuItem);
		}
	}

}
