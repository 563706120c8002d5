/*
 * Base class for a popup that shows a menu as a list. It acts as the list's ShowableListMenu, as a
 * MenuPresenter and as the list's item-click listener. On a click it looks up the adapter item at
 * the clicked position and passes it to the owning menu's performItemAction, with this popup as
 * the presenter. Static helpers check whether any visible item has an icon, measure the widest row
 * up to a cap, and unwrap a HeaderViewListAdapter to reach the MenuAdapter. The bounds rectangle
 * is only stored and returned. Subclasses supply anchor, offsets, gravity, menu and dismiss
 * handling.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.ShowableListMenu;

public abstract class AbstractMenuPopup implements ShowableListMenu, MenuPresenter, AdapterView.OnItemClickListener {
    public Rect bounds;

    /**
     * Returns true at the first item that is both visible and has a non-null icon. It returns
     * false for an empty menu, or when every icon belongs to a hidden item.
     */
    public static boolean hasVisibleIcons(MenuBuilder menu) {
        int size = menu.size();

        for(int i = 0; i < size; ++i) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.getIcon() != null) {
                return true;
            }
        }

        return false;
    }

    public abstract void setAnchorView(View anchor);

    public abstract void setForceShowIcon(boolean forceShow);

    public abstract void setHorizontalOffset(int offset);

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public abstract void setOnDismissListener(PopupWindow.OnDismissListener listener);

    public abstract void setShowTitle(boolean showTitle);

    public abstract void setVerticalOffset(int offset);

    public Rect getBounds() {
        return this.bounds;
    }

    /**
     * Always true here, so onItemClick passes 0 as the flag. A subclass that returns false makes
     * it pass 4 instead.
     */
    public boolean shouldShowIcons() {
        return true;
    }

    @Override
    public void initForMenu(Context context, MenuBuilder menu) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the adapter the list really holds, using the raw position, while
        // the menu is reached through the unwrapped MenuAdapter.
        ListAdapter adapter = (ListAdapter) parent.getAdapter();
        // Throws ClassCastException unless the adapter, or the adapter wrapped in the header
        // adapter, is a MenuAdapter.
        MenuAdapter menuAdapter = asMenuAdapter(adapter);
        menuAdapter.menu.performItemAction((MenuItem) adapter.getItem(position), this, this.shouldShowIcons() ? 0 : 4);
    }

    /**
     * Measures each row with unspecified width and height specs and keeps the largest width. The
     * previous row view is passed back as the convertView while the view type stays the same, and
     * is dropped when the type changes. As soon as one row reaches the cap, the cap is returned.
     * For example, widths 120 then 300 with a cap of 250 return 250 at the second row. An empty
     * adapter returns 0.
     */
    public static int measureContentWidth(ListAdapter adapter, ViewGroup parent, Context context, int maxAllowedWidth) {
        int maxWidth = 0;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int count = adapter.getCount();
        int itemType = 0;
        int i = 0;
        View itemView = null;

        for(ViewGroup measureParent = parent; i < count; ++i) {
            int positionType = adapter.getItemViewType(i);
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            ViewGroup currentParent;
            // A null parent is replaced by a FrameLayout on the first row, and measureParent keeps
            // it, so only one is created per call.
            if (measureParent == null) {
                currentParent = new FrameLayout(context);
            } else {
                currentParent = measureParent;
            }

            View measuredView = adapter.getView(i, itemView, currentParent);
            measuredView.measure(widthMeasureSpec, heightMeasureSpec);
            int itemWidth = measuredView.getMeasuredWidth();
            if (itemWidth >= maxAllowedWidth) {
                return maxAllowedWidth;
            }

            itemView = measuredView;
            measureParent = currentParent;
            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }

        return maxWidth;
    }

    /**
     * Header and footer wrappers are unwrapped one level before the cast, so both wrapped and
     * plain menu adapters resolve.
     */
    public static MenuAdapter asMenuAdapter(ListAdapter adapter) {
        if (adapter instanceof HeaderViewListAdapter) {
            return (MenuAdapter)((HeaderViewListAdapter)adapter).getWrappedAdapter();
        } else {
            return (MenuAdapter)adapter;
        }
    }

    @Override
    public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public int getId() {
        return 0;
    }

    public abstract void setMenu(MenuBuilder menu);

    public abstract void setGravity(int gravity);

}
