/*
 * An immutable value describing one menu entry. It holds integer fields, a shortcut character, a
 * submenu flag, a parent id and a click callback. The constructor rejects a submenu whose id is 0,
 * and performClick runs the stored callback. Equality, hashing and toString cover every field,
 * including the callback.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class MenuAction {
    public final int id;
    public final int icon;
    public final int title;
    public final int showAsAction;
    public final char shortcut;
    public final int group;
    public final int mode;
    public final int order;
    public final boolean subMenu;
    public final int parent;
    /**
     * Run by performClick; if it is null, that call throws NullPointerException.
     */
    public final Function0<kotlin.Unit> onClick;

    public MenuAction(int id, int icon, int title, int showAsAction, char shortcut, int group, int mode, int order, boolean subMenu, int parent, Function0<kotlin.Unit> onClick) {
        super();
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.showAsAction = showAsAction;
        this.shortcut = shortcut;
        this.group = group;
        this.mode = mode;
        this.order = order;
        this.subMenu = subMenu;
        this.parent = parent;
        this.onClick = onClick;
        // The check runs after every field is assigned. An id of 0 is allowed for plain items but
        // not for submenus, so subMenu true with id 0 throws IllegalStateException.
        if (this.subMenu) {
            if (this.id == 0) {
                throw new IllegalStateException("Sub menus must specify an id");
            }
        }
    }

    public final void performClick() {
        this.onClick.invoke();
    }

    public final int getId() {
        return this.id;
    }

    public final int getIcon() {
        return this.icon;
    }

    public final int getTitle() {
        return this.title;
    }

    public final int getShowAsAction() {
        return this.showAsAction;
    }

    public final char getShortcut() {
        return this.shortcut;
    }

    public final int getGroup() {
        return this.group;
    }

    public final int getMode() {
        return this.mode;
    }

    public final int getOrder() {
        return this.order;
    }

    public final boolean isSubMenu() {
        return this.subMenu;
    }

    public final int getParent() {
        return this.parent;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;

        }
        if ((other instanceof MenuAction) == false) {
            return false;

        }
        MenuAction action = (MenuAction) other;
        // The callback is compared with Checks.areEqual; every other field is compared with a
        // direct primitive comparison.
        if (this.id != action.id || this.icon != action.icon || this.title != action.title || this.showAsAction != action.showAsAction || this.shortcut != action.shortcut || this.group != action.group || this.mode != action.mode || this.order != action.order || this.subMenu != action.subMenu || this.parent != action.parent || !Checks.areEqual(this.onClick, action.onClick)) {
            return false;

        }
        return true;
    }

    public int hashCode() {
        // This is a polynomial hash with multiplier 31 over the fields in declaration order, and
        // int overflow simply wraps. The shortcut char adds its numeric code. For example, every
        // field 0 except parent 1, with a null callback, gives 31 at the end.
        int result = (((((((this.id * 31 + this.icon) * 31 + this.title) * 31 + this.showAsAction) * 31 + this.shortcut) * 31 + this.group) * 31 + this.mode) * 31 + this.order) * 31;
        // The submenu flag adds 1 when true and 0 when false, before parent is folded in.
        result = ((result + (this.subMenu ? 1 : 0)) * 31 + this.parent) * 31;
        // A null callback adds 0, so hashCode never dereferences it.
        return result + (this.onClick != null ? this.onClick.hashCode() : 0);
    }

    public String toString() {
        // The text starts with the label ActionItem rather than the class name.
        return "ActionItem(id=" + this.id + ", icon=" + this.icon + ", title=" + this.title + ", showAsAction=" + this.showAsAction + ", shortcut=" + this.shortcut + ", group=" + this.group + ", mode=" + this.mode + ", order=" + this.order + ", subMenu=" + this.subMenu + ", parent=" + this.parent + ", onClick=" + this.onClick + ")";
    }
}
