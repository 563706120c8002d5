/*
 * Presents an appcompat menu as list rows, taken from the non-action items or only the visible
 * ones depending on includeHidden, with the expanded item left out. updateCheckedPosition records
 * that item's index; getCount subtracts one row for it and getItem steps past it. The index is
 * computed at construction and before each notifyDataSetChanged, so that call must follow any menu
 * change. Each row is bound to its item and shows a group divider where the group changes.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    public final int itemLayoutRes;
    public MenuBuilder menu;
    /**
     * Index of the expanded item among the non-action items, or -1 when none is expanded.
     */
    public int checkedItemPosition;
    public final boolean includeHidden;
    public boolean forceShowIcon;

    public MenuAdapter(MenuBuilder menuBuilder, LayoutInflater layoutInflater, boolean includeHidden, int itemLayoutRes) {
        this.checkedItemPosition = -1;
        this.includeHidden = includeHidden;
        this.inflater = layoutInflater;
        this.menu = menuBuilder;
        this.itemLayoutRes = itemLayoutRes;
        updateCheckedPosition();
    }

    public void setForceShowIcon(boolean forceShowIcon) {
        this.forceShowIcon = forceShowIcon;
    }

    public MenuBuilder getMenu() {
        return this.menu;
    }

    @Override
    public int getCount() {
        ArrayList<MenuItemImpl> arrayList;
        if (this.includeHidden) {
            arrayList = this.menu.getNonActionItems();
        } else {
            arrayList = this.menu.getVisibleItems();
        }
        if (this.checkedItemPosition < 0) {
            return arrayList.size();
        }
        return arrayList.size() - 1;
    }

    @Override
    public MenuItemImpl getItem(int i) {
        ArrayList<MenuItemImpl> arrayList;
        if (this.includeHidden) {
            arrayList = this.menu.getNonActionItems();
        } else {
            arrayList = this.menu.getVisibleItems();
        }
        // With checkedItemPosition 2, rows 0 and 1 read items 0 and 1, and row 2 reads item 3.
        int checked = this.checkedItemPosition;
        // skip over the checked item
        if (checked >= 0 && i >= checked) {
            i++;
        }
        return (MenuItemImpl) arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View root;
        // Fresh rows inflate itemLayoutRes, which must yield a view that is both a
        // ListMenuItemView and a MenuView.ItemView, since both casts follow.
        if (view == null) {
            root = this.inflater.inflate(this.itemLayoutRes, viewGroup, false);
        } else {
            root = view;
        }
        MenuItemImpl item = getItem(i);
        int groupId = item.getGroupId();
        int previous = i - 1;
        // The first row compares with itself, so it never gets a divider.
        int previousGroupId = previous >= 0 ? getItem(previous).getGroupId() : groupId;
        ListMenuItemView listMenuItemView = (ListMenuItemView) root;
        listMenuItemView.setGroupDividerEnabled(this.menu.isGroupDividerEnabled() && groupId != previousGroupId);
        MenuView.ItemView itemView = (MenuView.ItemView) root;
        // Only turns forced icons on, never off.
        if (this.forceShowIcon) {
            listMenuItemView.setForceShowIcon(true);
        }
        itemView.initialize(item, 0);
        return root;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recomputed first so listeners that re-query see the updated count and row mapping.
        updateCheckedPosition();
        super.notifyDataSetChanged();
    }

    public void updateCheckedPosition() {
        MenuItemImpl expandedItem = this.menu.getExpandedItem();
        if (expandedItem != null) {
            // The index is always taken from getNonActionItems(), whatever includeHidden is.
            ArrayList<MenuItemImpl> items = this.menu.getNonActionItems();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                // Matches by identity, not equals.
                if (((MenuItemImpl) items.get(i)) == expandedItem) {
                    this.checkedItemPosition = i;
                    return;
                }
            }
        }
        // Reached when nothing is expanded or the expanded item is not among the non-action items.
        this.checkedItemPosition = -1;
    }
}
