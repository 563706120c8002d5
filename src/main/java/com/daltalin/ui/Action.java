package com.daltalin.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Creates menu entry for the method it is applied to.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Action {

    /**
     * Resource title.
     */
    public int title();

    /**
     * Resource ID of the icon.
     */
    public int icon() default 0;

    /**
     * The parent menu entry ID.
     */
    public int parent() default 0;

    /**
     * Menu entry ID.
     */
    public int id() default 0;

    /**
     * Group entry ID.
     */
    public int group() default 0;

    /**
     * Order number.
     */
    public int order() default 5;

    /**
     * Shortcut for the menu entry.
     */
    public char shortcut() default '\u0000';

    public Action.ShowAsAction showAsAction() default Action.ShowAsAction.IF_ROOM;

    public boolean subMenu() default false;

    public int mode() default 1;

    enum ShowAsAction {
        ALWAYS,
        IF_ROOM,
        NEVER,
        WITH_TEXT,
        COLLAPSE_ACTION_VIEW;
    }

}
