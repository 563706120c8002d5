/*
 * Integer identifiers for string resources, held as public constants. Most are initialized inline,
 * which makes them compile-time constants that the compiler copies into the classes that reference
 * them. The rta_dialog_ fields are blank finals assigned in the static block, so they are not
 * constant expressions and are read from this class at run time.
 */
package unnamed;

/**
 * String resources.
 */
public final class StringResources
{
    /**
     * Within each group, the values rise by one per field.
     */
    public static final int abc_action_bar_home_description = 2131820544;
    public static final int abc_action_bar_up_description = 2131820545;
    public static final int abc_action_menu_overflow_description = 2131820546;
    public static final int abc_action_mode_done = 2131820547;
    public static final int abc_activity_chooser_view_see_all = 2131820548;
    public static final int abc_activitychooserview_choose_application = 2131820549;
    public static final int abc_capital_off = 2131820550;
    public static final int abc_capital_on = 2131820551;

    public static final int abc_search_hint = 2131820562;
    public static final int abc_searchview_description_clear = 2131820563;
    public static final int abc_searchview_description_query = 2131820564;
    public static final int abc_searchview_description_search = 2131820565;
    public static final int abc_searchview_description_submit = 2131820566;
    public static final int abc_searchview_description_voice = 2131820567;
    public static final int abc_shareactionprovider_share_with = 2131820568;
    public static final int abc_shareactionprovider_share_with_application = 2131820569;
    public static final int abc_toolbar_collapse_description = 2131820570;

    public static final int rta_dialog_cancel;
    public static final int rta_dialog_message;
    public static final int rta_dialog_no;
    public static final int rta_dialog_ok;
    public static final int rta_dialog_title;

    public static final int search_menu_title = 2131820691;
    public static final int status_bar_notification_info_overflow = 2131820692;

    /**
     * Because these values are assigned here rather than inline, a change reaches callers without
     * recompiling them. It also means these fields cannot be used as switch case labels, which
     * require constant expressions.
     */
    static
    {
        rta_dialog_cancel = 2131820686;
        rta_dialog_message = 2131820687;
        rta_dialog_no = 2131820688;
        rta_dialog_ok = 2131820689;
        rta_dialog_title = 2131820690;
    }
}
