/*
 * Named integer identifiers, one public static final int constant per name, so callers refer to a
 * value by its constant rather than by a literal. The values rise in declaration order but are not
 * contiguous, so each constant must be used by name and never derived from a neighbour by an
 * offset. No two constants here share a value.
 */
package unnamed;

public final class StringRes {
    /**
     * These are compile-time constants, so the compiler copies their values into every class that
     * reads them. If a value changes here, those classes keep the old number until they are
     * recompiled. This first block runs contiguously from 2131820544 to 2131820570.
     */
    public static final int abc_action_bar_home_description = 2131820544;
    public static final int abc_action_bar_up_description = 2131820545;
    public static final int abc_action_menu_overflow_description = 2131820546;
    public static final int abc_action_mode_done = 2131820547;
    public static final int abc_activity_chooser_view_see_all = 2131820548;
    public static final int abc_activitychooserview_choose_application = 2131820549;
    public static final int abc_capital_off = 2131820550;
    public static final int abc_capital_on = 2131820551;
    public static final int abc_menu_alt_shortcut_label = 2131820552;
    public static final int abc_menu_ctrl_shortcut_label = 2131820553;
    public static final int abc_menu_delete_shortcut_label = 2131820554;
    public static final int abc_menu_enter_shortcut_label = 2131820555;
    public static final int abc_menu_function_shortcut_label = 2131820556;
    public static final int abc_menu_meta_shortcut_label = 2131820557;
    public static final int abc_menu_shift_shortcut_label = 2131820558;
    public static final int abc_menu_space_shortcut_label = 2131820559;
    public static final int abc_menu_sym_shortcut_label = 2131820560;
    public static final int abc_prepend_shortcut_label = 2131820561;
    public static final int abc_search_hint = 2131820562;
    public static final int abc_searchview_description_clear = 2131820563;
    public static final int abc_searchview_description_query = 2131820564;
    public static final int abc_searchview_description_search = 2131820565;
    public static final int abc_searchview_description_submit = 2131820566;
    public static final int abc_searchview_description_voice = 2131820567;
    public static final int abc_shareactionprovider_share_with = 2131820568;
    public static final int abc_shareactionprovider_share_with_application = 2131820569;
    public static final int abc_toolbar_collapse_description = 2131820570;
    /**
     * Numbering jumps here from 2131820570 to 2131820577; no constant in this class uses
     * 2131820571 through 2131820576.
     */
    public static final int appbar_scrolling_view_behavior = 2131820577;
    public static final int bottom_sheet_behavior = 2131820578;
    /**
     * 2131820579 is skipped, so this value follows 2131820578 with a gap of one.
     */
    public static final int character_counter_content_description = 2131820580;
    public static final int character_counter_overflowed_content_description = 2131820581;
    public static final int character_counter_pattern = 2131820582;
    public static final int chip_text = 2131820583;
    public static final int clear_text_end_icon_content_description = 2131820584;
    /**
     * Another single gap: no constant here has 2131820585.
     */
    public static final int exposed_dropdown_menu_content_description = 2131820586;
    public static final int fab_transformation_scrim_behavior = 2131820587;
    public static final int fab_transformation_sheet_behavior = 2131820588;
    public static final int hide_bottom_view_on_scroll_behavior = 2131820589;
    public static final int icon_content_description = 2131820590;
    /**
     * The largest jump, from 2131820590 to 2131820667, a difference of 77. After it, values run
     * contiguously up to 2131820683.
     */
    public static final int mtrl_badge_numberless_content_description = 2131820667;
    public static final int mtrl_chip_close_icon_content_description = 2131820668;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131820669;
    public static final int mtrl_picker_cancel = 2131820670;
    public static final int mtrl_picker_confirm = 2131820671;
    public static final int mtrl_picker_date_format = 2131820672;
    public static final int mtrl_picker_date_header_selected = 2131820673;
    public static final int mtrl_picker_date_header_title = 2131820674;
    public static final int mtrl_picker_date_header_unselected = 2131820675;
    public static final int mtrl_picker_range_header_selected = 2131820676;
    public static final int mtrl_picker_range_header_title = 2131820677;
    public static final int mtrl_picker_range_header_unselected = 2131820678;
    public static final int password_toggle_content_description = 2131820679;
    public static final int path_password_eye = 2131820680;
    public static final int path_password_eye_mask_strike_through = 2131820681;
    public static final int path_password_eye_mask_visible = 2131820682;
    public static final int path_password_strike_through = 2131820683;
    /**
     * Jumps from 2131820683 to 2131820691, so 2131820684 through 2131820690 are unused here.
     */
    public static final int search_menu_title = 2131820691;
    /**
     * The last and highest value in the class is 2131820692, one above the previous constant.
     */
    public static final int status_bar_notification_info_overflow = 2131820692;
}
