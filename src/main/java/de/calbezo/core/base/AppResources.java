/*
 * Maps symbolic names to fixed int identifiers, sorted by kind into five nested holders: strings,
 * plurals, integers, drawables and booleans. There is no behavior here, only values that callers
 * read. Two kinds of field exist side by side. Those with a value on the declaration are constant
 * variables, which javac copies into every caller. Blank finals get their value from their class's
 * static block when that class is initialized, and are read at run time. The nested classes share
 * no state and need no call order beyond the JVM's own class initialization.
 */
package de.calbezo.core.base;

/**
 * Declared final, so it cannot be subclassed. It has no instance state and only static nested
 * classes, so code reaches a value as, for example, AppResources.StringIds.app_name without an
 * instance.
 */
public final class AppResources {

    /**
     * Fields that have an initializer are constant variables. A reference such as StringIds.guest
     * compiles to the literal 2131820784 in the caller. A changed value here therefore reaches
     * already compiled callers only when they are rebuilt, and reading such a field does not
     * initialize this class.
     */
    public static final class StringIds {

        /**
         * Blank final: it has no value on the declaration, so the static block below must assign
         * it exactly once or javac rejects the class. It is not a constant variable, so it cannot
         * be a switch case label or an annotation element. Each read goes through the field after
         * class initialization, where it holds 2131820663.
         */
        public static final int app_name;
        /**
         * Fields are grouped by name, not sorted by value. key_disabled_category_ids is 2131820834
         * yet sits above key_device at 2131820832, so declaration order says nothing about numeric
         * neighbors or ranges.
         */
        public static final int key_disabled_category_ids = 2131820834;
        public static final int key_device = 2131820832;
        public static final int key_device_id = 2131820833;

        /**
         * In this group, values rise with the alphabetical order of the names, not with their
         * listed order. For example, key_app_learned_feed is 2131820804, key_app_learned_filter is
         * 2131820805 and key_app_max_days_without_rating is 2131820806, while key_reset_cache,
         * listed first, is 2131820865.
         */
        public static final int key_reset_cache = 2131820865;
        public static final int key_app_version = 2131820814;
        public static final int key_app_version_code = 2131820815;
        public static final int key_push_token_registered = 2131820863;
        public static final int key_app_show_update_message = 2131820810;
        public static final int key_app_max_days_without_rating = 2131820806;
        public static final int key_app_onboarding_done = 2131820808;
        public static final int key_app_learned_filter = 2131820805;
        public static final int key_app_learned_feed = 2131820804;

        /**
         * key_basic_custom_tabs, key_basic_grid, key_basic_shake, key_basic_shake_sensitivity and
         * key_basic_show_expired take the consecutive values 2131820821 to 2131820825. Only
         * custom_tabs and shake are constants; the other three are blank finals set in the static
         * block, so they differ in whether callers inline them.
         */
        public static final int key_basic_comments_ascending = 2131820819;
        public static final int key_basic_shake = 2131820823;
        public static final int key_basic_shake_sensitivity;
        public static final int key_basic_chat_alert = 2131820818;
        public static final int key_basic_custom_tabs = 2131820821;
        public static final int key_onboarding = 2131820843;
        /**
         * copy_link and paste_link are blank finals, assigned 2131820718 and 2131821018 in the
         * static block. A switch over these ints can use bug_report, a few lines below, as a case
         * label, but not these two.
         */
        public static final int copy_link;
        public static final int paste_link;
        public static final int bug_report = 2131820673;
        public static final int please_update_app = 2131821025;
        public static final int installed_new_app_version = 2131820793;
        public static final int found_new_app_version = 2131820776;
        public static final int update_now = 2131821171;
        public static final int update_later = 2131821170;
        public static final int image_upload;
        public static final int guest = 2131820784;

        public static final int audio_selection;

        public static final int expired = 2131820750;
        public static final int until = 2131821169;
        public static final int today = 2131821161;
        /**
         * one_week_ago, tomorrow_at and yesterday_at are blank finals. Their values 2131820991,
         * 2131821164 and 2131821178 exist only once StringIds has been initialized, which the
         * first read of any non-constant field here triggers.
         */
        public static final int one_week_ago;
        public static final int tomorrow_at;
        public static final int in_one_week = 2131820792;
        public static final int yesterday_at;

        /**
         * piwik_url, key_tracking and key_tracking_personalized are all blank finals, set to
         * 2131821024, 2131820878 and 2131820879. None of them can appear in a constant expression.
         */
        public static final int piwik_url;
        public static final int key_tracking;
        public static final int key_tracking_personalized;

        /**
         * key_push_token is a blank final set to 2131820862, one below the constant
         * key_push_token_registered at 2131820863. Adjacent values do not imply the same kind of
         * binding.
         */
        public static final int key_push_token;

        /**
         * success_copy_link (2131821136) and success_paste_link (2131821146) are blank finals. The
         * five share and tell_a_friend fields that follow are constants spanning 2131821137 to
         * 2131821141, listed out of numeric order.
         */
        public static final int success_copy_link;
        public static final int success_paste_link;

        public static final int success_copy_link_share_app = 2131821137;
        public static final int success_copy_link_share_shop = 2131821140;
        public static final int success_copy_link_share_deal = 2131821139;
        public static final int success_copy_link_share_coupon = 2131821138;
        public static final int success_copy_link_tell_a_friend = 2131821141;

        public static final int facebook_app_id = 2131820754;

        /**
         * The abc_ group spans 2131820545 to 2131820583, just above COMPILE_MODE at 2131820544.
         * Its entries are not listed in numeric order: abc_searchview_description_search
         * (2131820578) comes before abc_searchview_description_query (2131820577).
         */
        public static final int abc_action_mode_done = 2131820548;
        public static final int abc_activity_chooser_view_see_all = 2131820549;
        public static final int abc_activitychooserview_choose_application = 2131820550;
        public static final int abc_capital_off = 2131820551;
        public static final int abc_capital_on = 2131820552;
        public static final int abc_searchview_description_clear = 2131820576;
        public static final int abc_searchview_description_search = 2131820578;
        public static final int abc_searchview_description_query = 2131820577;
        public static final int abc_searchview_description_submit = 2131820579;
        public static final int abc_searchview_description_voice = 2131820580;
        public static final int abc_shareactionprovider_share_with_application = 2131820582;
        public static final int abc_shareactionprovider_share_with = 2131820581;
        public static final int abc_menu_meta_shortcut_label = 2131820570;
        public static final int abc_menu_enter_shortcut_label = 2131820568;
        public static final int abc_menu_space_shortcut_label = 2131820572;
        public static final int abc_menu_shift_shortcut_label = 2131820571;
        public static final int abc_menu_ctrl_shortcut_label = 2131820566;
        public static final int abc_menu_alt_shortcut_label = 2131820565;
        public static final int abc_menu_delete_shortcut_label = 2131820567;
        public static final int abc_menu_sym_shortcut_label = 2131820573;
        public static final int abc_menu_function_shortcut_label = 2131820569;
        public static final int abc_prepend_shortcut_label = 2131820574;
        public static final int abc_search_hint = 2131820575;
        public static final int abc_action_bar_home_description = 2131820545;
        public static final int abc_action_bar_up_description = 2131820546;
        public static final int abc_action_menu_overflow_description = 2131820547;
        public static final int abc_toolbar_collapse_description = 2131820583;
        /**
         * The twelve abc_font_family fields are consecutive in listed order, from 2131820553 for
         * body_1 to 2131820564 for title.
         */
        public static final int abc_font_family_body_1_material = 2131820553;
        public static final int abc_font_family_body_2_material = 2131820554;
        public static final int abc_font_family_button_material = 2131820555;
        public static final int abc_font_family_caption_material = 2131820556;
        public static final int abc_font_family_display_1_material = 2131820557;
        public static final int abc_font_family_display_2_material = 2131820558;
        public static final int abc_font_family_display_3_material = 2131820559;
        public static final int abc_font_family_display_4_material = 2131820560;
        public static final int abc_font_family_headline_material = 2131820561;
        public static final int abc_font_family_menu_material = 2131820562;
        public static final int abc_font_family_subhead_material = 2131820563;
        public static final int abc_font_family_title_material = 2131820564;

        public static final int search_menu_title = 2131821046;
        public static final int status_bar_notification_info_overflow = 2131821126;

        /**
         * key_basic_grid, key_basic_show_expired and settings_basic_shake_sensitivity_default are
         * blank finals (2131820822, 2131820825, 2131821070). The three shake_sensitivity_ fields
         * below are constants 2131821107 to 2131821109, numbered high, low, medium because that is
         * how the names sort.
         */
        public static final int key_basic_grid;
        public static final int key_basic_show_expired;
        public static final int settings_basic_shake_sensitivity_default;
        public static final int shake_sensitivity_high = 2131821107;
        public static final int shake_sensitivity_low = 2131821108;
        public static final int shake_sensitivity_medium = 2131821109;

        /**
         * Every field from here through app_scheme is set on its declaration except three:
         * app_error_open_url_failed, app_error_copy_link and app_error_paste_link, which the
         * static block assigns.
         */
        public static final int success_add_keyword = 2131821128;
        public static final int success_attach_image = 2131821129;
        public static final int success_chat_submit = 2131821130;
        public static final int success_comment_submit = 2131821131;
        public static final int success_comment_submit_pending = 2131821132;
        public static final int success_consulting_submit = 2131821133;
        public static final int success_copy_coupon = 2131821134;
        public static final int success_copy_email = 2131821135;
        public static final int success_deal_submit = 2131821142;
        public static final int success_deal_submit_published = 2131821143;
        public static final int success_vote_post = 2131821154;
        public static final int success_remove_image = 2131821152;
        public static final int success_login = 2131821144;
        public static final int success_logout = 2131821145;
        public static final int success_register = 2131821151;
        public static final int success_reset_password = 2131821153;
        public static final int success_push_enabled_for = 2131821148;
        public static final int success_push_disabled_for = 2131821147;
        public static final int success_push_globally_enabled = 2131821150;
        public static final int success_push_globally_disabled = 2131821149;

        /**
         * Error IDs follow the same alphabetical numbering. app_error_api at 2131820592 is the
         * lowest and app_error_voting_as_guest at 2131820661 the highest; app_error_unexpected at
         * 2131820656 is listed first by placement alone.
         */
        public static final int app_error_unexpected = 2131820656;
        public static final int app_error_default = 2131820610;
        public static final int app_error_api = 2131820592;
        public static final int app_error_chat = 2131820597;
        public static final int app_error_comment_image_create = 2131820601;
        public static final int app_error_comment_create = 2131820600;
        public static final int app_error_color = 2131820599;
        public static final int app_error_bonus_deal_login = 2131820594;
        public static final int app_error_bonus_deal_not_available = 2131820595;
        public static final int app_error_tell_a_friend_login = 2131820655;
        public static final int app_error_chat_create = 2131820598;
        public static final int app_error_consulting_submit = 2131820604;
        public static final int app_error_no_message = 2131820635;
        public static final int app_error_deal_submit = 2131820609;
        public static final int app_error_no_category = 2131820631;
        public static final int app_error_no_title = 2131820637;
        public static final int app_error_invalid_price = 2131820620;
        public static final int app_error_invalid_price_comparison = 2131820621;
        public static final int app_error_no_link = 2131820634;
        public static final int app_error_no_description = 2131820633;
        public static final int app_error_empty_username = 2131820613;
        public static final int app_error_empty_password = 2131820612;
        public static final int app_error_empty_email = 2131820611;
        public static final int app_error_taken_username = 2131820654;
        public static final int app_error_invalid_email = 2131820619;
        public static final int app_error_password_too_short = 2131820641;
        public static final int app_error_password_was_reset = 2131820642;
        public static final int app_error_no_username = 2131820638;
        public static final int app_error_no_username_and_email = 2131820639;
        public static final int app_error_unexpected_bug_report = 2131820657;
        public static final int app_error_login = 2131820624;
        public static final int app_error_keyword_too_short = 2131820623;
        public static final int app_error_keyword_already_exists = 2131820622;
        public static final int app_error_register = 2131820649;
        public static final int app_error_reset_password = 2131820650;
        public static final int app_error_query_too_short = 2131820647;
        public static final int app_error_submit_image = 2131820653;
        public static final int app_error_image_try_different_source = 2131820617;
        public static final int app_error_image_unable_to_load = 2131820618;
        public static final int app_error_image_empty = 2131820615;
        public static final int app_error_image_slow_network = 2131820616;
        public static final int app_error_voting_as_guest = 2131820661;
        public static final int app_error_commenting_as_guest = 2131820602;
        public static final int app_error_sharing = 2131820651;
        public static final int app_error_no_camera_permission = 2131820630;
        public static final int app_error_network_timeout = 2131820627;
        public static final int app_error_network_unknown_host = 2131820628;
        public static final int app_error_network_slow = 2131820626;
        public static final int app_error_network_no_connection = 2131820625;
        public static final int app_error_unsupported_operation = 2131820658;
        public static final int app_error_audio = 2131820593;
        public static final int app_error_no_comment = 2131820632;
        /**
         * A blank final inside a run of constants. Its value 2131820640 falls between
         * app_error_no_username_and_email (2131820639) and app_error_password_too_short
         * (2131820641).
         */
        public static final int app_error_open_url_failed;
        public static final int app_error_create_view = 2131820608;
        public static final int app_error_vote = 2131820660;
        public static final int app_error_comments = 2131820603;
        public static final int app_error_ratings = 2131820648;
        public static final int app_error_categories = 2131820596;
        public static final int app_error_shops = 2131820652;
        public static final int app_error_favorites = 2131820614;
        public static final int app_error_posts = 2131820645;
        public static final int app_error_user_not_registered = 2131820659;
        public static final int app_error_newsletter = 2131820629;
        public static final int app_error_no_push = 2131820636;
        public static final int app_error_post_unable_to_load = 2131820644;
        public static final int app_error_profile_unable_to_load = 2131820646;
        public static final int app_error_copy_coupon = 2131820605;
        public static final int app_error_copy_email = 2131820606;
        /**
         * app_error_copy_link (2131820607) and app_error_paste_link (2131820643) are blank finals.
         * Unlike app_error_copy_coupon (2131820605) and app_error_copy_email (2131820606) above,
         * they are not inlined into callers.
         */
        public static final int app_error_copy_link;
        public static final int app_error_paste_link;
        /**
         * app_goto_url (2131820662), app_name (2131820663) and app_scheme (2131820664) continue
         * straight on from the highest app_error_ value, 2131820661.
         */
        public static final int app_goto_url = 2131820662;
        public static final int app_scheme = 2131820664;

        /**
         * These eighteen common_ fields run without gaps from 2131820690 to 2131820707, in listed
         * order.
         */
        public static final int common_google_play_services_enable_button = 2131820690;
        public static final int common_google_play_services_enable_text = 2131820691;
        public static final int common_google_play_services_enable_title = 2131820692;
        public static final int common_google_play_services_install_button = 2131820693;
        public static final int common_google_play_services_install_text = 2131820694;
        public static final int common_google_play_services_install_title = 2131820695;
        public static final int common_google_play_services_notification_channel_name = 2131820696;
        public static final int common_google_play_services_notification_ticker = 2131820697;
        public static final int common_google_play_services_unknown_issue = 2131820698;
        public static final int common_google_play_services_unsupported_text = 2131820699;
        public static final int common_google_play_services_update_button = 2131820700;
        public static final int common_google_play_services_update_text = 2131820701;
        public static final int common_google_play_services_update_title = 2131820702;
        public static final int common_google_play_services_updating_text = 2131820703;
        public static final int common_google_play_services_wear_update_text = 2131820704;
        public static final int common_open_on_phone = 2131820705;
        public static final int common_signin_button_text = 2131820706;
        public static final int common_signin_button_text_long = 2131820707;

        /**
         * The three tagmanager_ fields are listed title, message, button but numbered in reverse:
         * 2131821157, 2131821156, 2131821155.
         */
        public static final int tagmanager_preview_dialog_title = 2131821157;
        public static final int tagmanager_preview_dialog_message = 2131821156;
        public static final int tagmanager_preview_dialog_button = 2131821155;

        /**
         * time, time_smart_ago_minute_zero and time_smart_in_minute_zero take 2131821158,
         * 2131821159 and 2131821160. Only the last is a constant; the first two come from the
         * static block.
         */
        public static final int time;
        public static final int time_smart_ago_minute_zero;
        public static final int time_smart_in_minute_zero = 2131821160;

        /**
         * Holds 2131820544, the lowest value in StringIds. Despite the upper-case name it is a
         * blank final, not a constant variable, so it cannot be used where Java requires a
         * constant expression.
         */
        public static final int COMPILE_MODE;

        static {
            // The JVM runs this static initializer once, when StringIds is initialized, and it
            // assigns each of the 24 blank finals exactly once. A blank final added above without
            // an assignment here, or assigned twice, fails to compile. The assignments are sorted
            // by name, which has no effect on behavior.
            COMPILE_MODE = 2131820544;
            app_error_copy_link = 2131820607;
            app_error_open_url_failed = 2131820640;
            app_error_paste_link = 2131820643;
            app_name = 2131820663;
            audio_selection = 2131820667;
            copy_link = 2131820718;
            image_upload = 2131820791;
            key_basic_grid = 2131820822;
            key_basic_shake_sensitivity = 2131820824;
            key_basic_show_expired = 2131820825;
            key_push_token = 2131820862;
            key_tracking = 2131820878;
            key_tracking_personalized = 2131820879;
            one_week_ago = 2131820991;
            paste_link = 2131821018;
            piwik_url = 2131821024;
            settings_basic_shake_sensitivity_default = 2131821070;
            success_copy_link = 2131821136;
            success_paste_link = 2131821146;
            time = 2131821158;
            time_smart_ago_minute_zero = 2131821159;
            tomorrow_at = 2131821164;
            yesterday_at = 2131821178;
        }
    }

    /**
     * All seven plural fields are blank finals assigned in the static block. None is inlined, and
     * any read first initializes PluralIds.
     */
    public static final class PluralIds {

        public static final int time_smart_ago_day;
        public static final int time_smart_ago_hour;
        public static final int time_smart_ago_minute;
        public static final int time_smart_in_day;
        public static final int time_smart_in_hour;
        public static final int time_smart_in_minute;
        public static final int time_smart_in_week;

        static {
            // The seven values are consecutive in name order, from 2131755010 for
            // time_smart_ago_day to 2131755016 for time_smart_in_week. time_smart_in_minute_zero
            // is not here but in StringIds, as 2131821160.
            time_smart_ago_day = 2131755010;
            time_smart_ago_hour = 2131755011;
            time_smart_ago_minute = 2131755012;
            time_smart_in_day = 2131755013;
            time_smart_in_hour = 2131755014;
            time_smart_in_minute = 2131755015;
            time_smart_in_week = 2131755016;
        }
    }

    /**
     * Eight of these ten fields are constants; piwik_site_id and tracking_dispatch_period are
     * blank finals.
     */
    public static final class IntegerIds {
        public static final int google_play_services_version = 2131427338;
        public static final int piwik_site_id;
        public static final int tracking_dispatch_period;
        public static final int cancel_button_image_alpha = 2131427333;
        public static final int max_days_without_rating_initial = 2131427346;
        public static final int max_days_without_rating_after_dismissal = 2131427345;
        public static final int abc_config_activityDefaultDur = 2131427328;
        public static final int abc_config_activityShortDur = 2131427329;
        public static final int config_tooltipAnimTime = 2131427334;
        public static final int status_bar_notification_info_maxnum = 2131427354;

        static {
            // piwik_site_id becomes 2131427352 and tracking_dispatch_period 2131427355.
            // status_bar_notification_info_maxnum, a declared constant at 2131427354, falls
            // between them.
            piwik_site_id = 2131427352;
            tracking_dispatch_period = 2131427355;
        }
    }

    /**
     * Only ic_content_link_24dp and ic_content_copy_24dp are blank finals; every other drawable
     * field is a constant.
     */
    public static final class DrawableIds {
        public static final int ic_content_link_24dp;
        public static final int ic_content_copy_24dp;
        public static final int default_thumb = 2131230846;
        public static final int default_thumb_wide = 2131230849;
        /**
         * The abc_ drawables from here to abc_vector_test are consecutive in listed order, 84
         * fields from 2131230726 to 2131230809.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
        public static final int abc_action_bar_item_background_material = 2131230727;
        public static final int abc_btn_borderless_material = 2131230728;
        public static final int abc_btn_check_material = 2131230729;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
        public static final int abc_btn_colored_material = 2131230732;
        public static final int abc_btn_default_mtrl_shape = 2131230733;
        public static final int abc_btn_radio_material = 2131230734;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
        public static final int abc_cab_background_internal_bg = 2131230739;
        public static final int abc_cab_background_top_material = 2131230740;
        public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
        public static final int abc_control_background_material = 2131230742;
        public static final int abc_dialog_material_background = 2131230743;
        public static final int abc_edit_text_material = 2131230744;
        public static final int abc_ic_ab_back_material = 2131230745;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
        public static final int abc_ic_clear_material = 2131230747;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
        public static final int abc_ic_go_search_api_material = 2131230749;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
        public static final int abc_ic_menu_overflow_material = 2131230752;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
        public static final int abc_ic_search_api_material = 2131230756;
        public static final int abc_ic_star_black_16dp = 2131230757;
        public static final int abc_ic_star_black_36dp = 2131230758;
        public static final int abc_ic_star_black_48dp = 2131230759;
        public static final int abc_ic_star_half_black_16dp = 2131230760;
        public static final int abc_ic_star_half_black_36dp = 2131230761;
        public static final int abc_ic_star_half_black_48dp = 2131230762;
        public static final int abc_ic_voice_search_api_material = 2131230763;
        public static final int abc_item_background_holo_dark = 2131230764;
        public static final int abc_item_background_holo_light = 2131230765;
        public static final int abc_list_divider_material = 2131230766;
        public static final int abc_list_divider_mtrl_alpha = 2131230767;
        public static final int abc_list_focused_holo = 2131230768;
        public static final int abc_list_longpressed_holo = 2131230769;
        public static final int abc_list_pressed_holo_dark = 2131230770;
        public static final int abc_list_pressed_holo_light = 2131230771;
        public static final int abc_list_selector_background_transition_holo_dark = 2131230772;
        public static final int abc_list_selector_background_transition_holo_light = 2131230773;
        public static final int abc_list_selector_disabled_holo_dark = 2131230774;
        public static final int abc_list_selector_disabled_holo_light = 2131230775;
        public static final int abc_list_selector_holo_dark = 2131230776;
        public static final int abc_list_selector_holo_light = 2131230777;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;
        public static final int abc_popup_background_mtrl_mult = 2131230779;
        public static final int abc_ratingbar_indicator_material = 2131230780;
        public static final int abc_ratingbar_material = 2131230781;
        public static final int abc_ratingbar_small_material = 2131230782;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;
        public static final int abc_scrubber_track_mtrl_alpha = 2131230787;
        public static final int abc_seekbar_thumb_material = 2131230788;
        public static final int abc_seekbar_tick_mark_material = 2131230789;
        public static final int abc_seekbar_track_material = 2131230790;
        public static final int abc_spinner_mtrl_am_alpha = 2131230791;
        public static final int abc_spinner_textfield_background_material = 2131230792;
        public static final int abc_switch_thumb_material = 2131230793;
        public static final int abc_switch_track_mtrl_alpha = 2131230794;
        public static final int abc_tab_indicator_material = 2131230795;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
        public static final int abc_text_cursor_material = 2131230797;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;
        public static final int abc_text_select_handle_left_mtrl_light = 2131230799;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;
        public static final int abc_text_select_handle_right_mtrl_light = 2131230803;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230804;
        public static final int abc_textfield_default_mtrl_alpha = 2131230805;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;
        public static final int abc_textfield_search_material = 2131230808;
        public static final int abc_vector_test = 2131230809;
        /**
         * The common_ entries run consecutively from 2131230823 to 2131230841 in listed order. The
         * two googleg_ fields then jump to 2131230859 and 2131230860.
         */
        public static final int common_full_open_on_phone = 2131230823;
        public static final int common_google_signin_btn_icon_dark = 2131230824;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230825;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230826;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230827;
        public static final int common_google_signin_btn_icon_disabled = 2131230828;
        public static final int common_google_signin_btn_icon_light = 2131230829;
        public static final int common_google_signin_btn_icon_light_focused = 2131230830;
        public static final int common_google_signin_btn_icon_light_normal = 2131230831;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230832;
        public static final int common_google_signin_btn_text_dark = 2131230833;
        public static final int common_google_signin_btn_text_dark_focused = 2131230834;
        public static final int common_google_signin_btn_text_dark_normal = 2131230835;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230836;
        public static final int common_google_signin_btn_text_disabled = 2131230837;
        public static final int common_google_signin_btn_text_light = 2131230838;
        public static final int common_google_signin_btn_text_light_focused = 2131230839;
        public static final int common_google_signin_btn_text_light_normal = 2131230840;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230841;
        public static final int googleg_disabled_color_18 = 2131230859;
        public static final int googleg_standard_color_18 = 2131230860;
        /**
         * The notification_ values skip 2131230980 and 2131230987, so names that sit next to each
         * other need not have consecutive IDs.
         */
        public static final int notification_action_background = 2131230979;
        public static final int notification_bg = 2131230981;
        public static final int notification_bg_low = 2131230982;
        public static final int notification_bg_low_normal = 2131230983;
        public static final int notification_bg_low_pressed = 2131230984;
        public static final int notification_bg_normal = 2131230985;
        public static final int notification_bg_normal_pressed = 2131230986;
        public static final int notification_icon_background = 2131230988;
        public static final int notification_template_icon_bg = 2131230989;
        public static final int notification_template_icon_low_bg = 2131230990;
        public static final int notification_tile_bg = 2131230991;
        public static final int notify_panel_notification_icon_bg = 2131230992;
        public static final int tooltip_frame_dark = 2131231013;
        public static final int tooltip_frame_light = 2131231014;

        static {
            // The assignments run in ascending value order, copy 2131230874 then link 2131230876,
            // which is the reverse of the declaration order above.
            ic_content_copy_24dp = 2131230874;
            ic_content_link_24dp = 2131230876;
        }
    }

    /**
     * is_tablet is the only blank final among the boolean IDs. It is assigned 2131034117, one
     * above force_portrait_on_phone at 2131034116.
     */
    public static final class BoolIds {
        public static final int is_tablet;
        public static final int force_portrait_on_phone = 2131034116;
        public static final int abc_action_bar_embed_tabs = 2131034113;
        public static final int abc_allow_stacked_button_bar = 2131034114;
        public static final int abc_config_actionMenuItemAllCaps = 2131034115;

        static {
            // Runs once, when BoolIds is initialized, which the first read of is_tablet triggers.
            // Reads of the four constant fields are inlined and do not initialize the class.
            is_tablet = 2131034117;
        }
    }
}
