/*
 * Declares named int identifiers and nothing else: six public static nested classes each hold a
 * flat list of public static final int fields, with no methods, no instance state and no mutable
 * shared state. Most fields carry their value in the declaration and so are compile-time
 * constants. The rest are blank finals that the nested class's own static block assigns once, when
 * that nested class is first initialized. Within each class the values rise with the ASCII order
 * of the field names, and the six classes use number ranges that do not overlap. Callers need no
 * call order, because reading a field is the only operation.
 */
package de.calbezo.core.api;

/**
 * Serves only as a namespace: it has no fields or methods of its own, so every identifier is
 * reached through a nested class, for example AppResourceIds.StringRes.app_name. The nested
 * classes are declared in descending order of their ranges, from StringRes (2131820544 to
 * 2131821178) down to BoolRes (2131034113 to 2131034117). Because no range overlaps another, the
 * same number never appears in two of these classes. Initializing this outer class does not
 * initialize any nested class, since each nested class is initialized separately on its own first
 * use.
 */
public final class AppResourceIds {
    /**
     * Largest group, holding values from 2131820544 (COMPILE_MODE) to 2131821178 (yesterday_at).
     * Names and values are paired strictly in ASCII order of the names, so a field added here
     * keeps that order only if its number fits its alphabetical slot. The numbers come in
     * contiguous blocks separated by jumps, so code must take each identifier by its name and
     * never compute one from another by adding an offset.
     */
    public static final class StringRes {
        /**
         * First of a contiguous block of 39 abc_ fields running from 2131820545 here to 2131820583
         * at abc_toolbar_collapse_description, each one exactly one above the field declared
         * before it.
         */
        public static final int abc_action_bar_home_description = 2131820545;
        public static final int abc_action_bar_up_description = 2131820546;
        public static final int abc_action_menu_overflow_description = 2131820547;
        public static final int abc_action_mode_done = 2131820548;
        /**
         * abc_activity_chooser_view_see_all (2131820549) sits just below
         * abc_activitychooserview_choose_application (2131820550): after the shared prefix
         * abc_activity, an underscore (0x5F) is compared with the letter c (0x63), and the smaller
         * character takes the smaller number.
         */
        public static final int abc_activity_chooser_view_see_all = 2131820549;
        public static final int abc_activitychooserview_choose_application = 2131820550;
        public static final int abc_capital_off = 2131820551;
        public static final int abc_capital_on = 2131820552;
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
        /**
         * The nine menu shortcut labels run from 2131820565 (alt) to 2131820573 (sym) in
         * alphabetical order of the modifier name, not in any keyboard order.
         * abc_prepend_shortcut_label follows at 2131820574 because prepend sorts after menu.
         */
        public static final int abc_menu_alt_shortcut_label = 2131820565;
        public static final int abc_menu_ctrl_shortcut_label = 2131820566;
        public static final int abc_menu_delete_shortcut_label = 2131820567;
        public static final int abc_menu_enter_shortcut_label = 2131820568;
        public static final int abc_menu_function_shortcut_label = 2131820569;
        public static final int abc_menu_meta_shortcut_label = 2131820570;
        public static final int abc_menu_shift_shortcut_label = 2131820571;
        public static final int abc_menu_space_shortcut_label = 2131820572;
        public static final int abc_menu_sym_shortcut_label = 2131820573;
        public static final int abc_prepend_shortcut_label = 2131820574;
        /**
         * abc_search_hint (2131820575) comes before abc_searchview_description_clear (2131820576)
         * because the underscore (0x5F) sorts below the letter v (0x76). The five searchview
         * descriptions then follow in alphabetical order: clear, query, search, submit, voice.
         */
        public static final int abc_search_hint = 2131820575;
        public static final int abc_searchview_description_clear = 2131820576;
        public static final int abc_searchview_description_query = 2131820577;
        public static final int abc_searchview_description_search = 2131820578;
        public static final int abc_searchview_description_submit = 2131820579;
        public static final int abc_searchview_description_voice = 2131820580;
        public static final int abc_shareactionprovider_share_with = 2131820581;
        public static final int abc_shareactionprovider_share_with_application = 2131820582;
        public static final int abc_toolbar_collapse_description = 2131820583;
        /**
         * Blank final, assigned 2131820591 in the static block below. The numbering jumps here:
         * abc_toolbar_collapse_description is 2131820583, and adding one to it gives 2131820584,
         * not this value, which is why no identifier can be derived from its neighbour. From here
         * an unbroken run continues through all the app_error_ fields to app_scheme at 2131820664.
         */
        public static final int api_token;
        public static final int app_error_api = 2131820592;
        public static final int app_error_audio = 2131820593;
        public static final int app_error_bonus_deal_login = 2131820594;
        public static final int app_error_bonus_deal_not_available = 2131820595;
        /**
         * One of three blank finals (app_error_categories, app_error_chat, app_error_chat_create)
         * that take 2131820596 to 2131820598 in the static block. They fill the numbers between
         * app_error_bonus_deal_not_available (2131820595) and app_error_color (2131820599). Both
         * declaration forms share one numbering, so moving a field from one form to the other must
         * keep its number.
         */
        public static final int app_error_categories;
        public static final int app_error_chat;
        public static final int app_error_chat_create;
        public static final int app_error_color = 2131820599;
        public static final int app_error_comment_create = 2131820600;
        public static final int app_error_comment_image_create = 2131820601;
        public static final int app_error_commenting_as_guest = 2131820602;
        public static final int app_error_comments = 2131820603;
        public static final int app_error_consulting_submit = 2131820604;
        public static final int app_error_copy_coupon = 2131820605;
        public static final int app_error_copy_email = 2131820606;
        public static final int app_error_copy_link = 2131820607;
        public static final int app_error_create_view = 2131820608;
        public static final int app_error_deal_submit = 2131820609;
        public static final int app_error_default = 2131820610;
        public static final int app_error_empty_email = 2131820611;
        public static final int app_error_empty_password = 2131820612;
        public static final int app_error_empty_username = 2131820613;
        public static final int app_error_favorites = 2131820614;
        public static final int app_error_image_empty = 2131820615;
        public static final int app_error_image_slow_network = 2131820616;
        public static final int app_error_image_try_different_source = 2131820617;
        public static final int app_error_image_unable_to_load = 2131820618;
        public static final int app_error_invalid_email = 2131820619;
        public static final int app_error_invalid_price = 2131820620;
        public static final int app_error_invalid_price_comparison = 2131820621;
        public static final int app_error_keyword_already_exists = 2131820622;
        public static final int app_error_keyword_too_short = 2131820623;
        /**
         * Five consecutive blank finals, app_error_login through app_error_network_unknown_host,
         * take 2131820624 to 2131820628 in the static block. They sit between
         * app_error_keyword_too_short (2131820623) and app_error_newsletter (2131820629), so the
         * run has no hole even though its values are not written on these lines.
         */
        public static final int app_error_login;
        public static final int app_error_network_no_connection;
        public static final int app_error_network_slow;
        public static final int app_error_network_timeout;
        public static final int app_error_network_unknown_host;
        public static final int app_error_newsletter = 2131820629;
        public static final int app_error_no_camera_permission = 2131820630;
        public static final int app_error_no_category = 2131820631;
        public static final int app_error_no_comment = 2131820632;
        public static final int app_error_no_description = 2131820633;
        public static final int app_error_no_link = 2131820634;
        public static final int app_error_no_message = 2131820635;
        public static final int app_error_no_push = 2131820636;
        public static final int app_error_no_title = 2131820637;
        public static final int app_error_no_username = 2131820638;
        public static final int app_error_no_username_and_email = 2131820639;
        public static final int app_error_open_url_failed = 2131820640;
        public static final int app_error_password_too_short = 2131820641;
        public static final int app_error_password_was_reset;
        public static final int app_error_paste_link = 2131820643;
        public static final int app_error_post_unable_to_load = 2131820644;
        public static final int app_error_posts = 2131820645;
        public static final int app_error_profile_unable_to_load = 2131820646;
        public static final int app_error_query_too_short = 2131820647;
        public static final int app_error_ratings = 2131820648;
        /**
         * app_error_register and app_error_reset_password take 2131820649 and 2131820650 in the
         * static block. reg sorts before res, so register gets the lower number, and both sit
         * between app_error_ratings (2131820648) and app_error_sharing (2131820651).
         */
        public static final int app_error_register;
        public static final int app_error_reset_password;
        public static final int app_error_sharing = 2131820651;
        public static final int app_error_shops = 2131820652;
        public static final int app_error_submit_image = 2131820653;
        public static final int app_error_taken_username = 2131820654;
        public static final int app_error_tell_a_friend_login = 2131820655;
        public static final int app_error_unexpected = 2131820656;
        public static final int app_error_unexpected_bug_report = 2131820657;
        public static final int app_error_unsupported_operation = 2131820658;
        public static final int app_error_user_not_registered = 2131820659;
        public static final int app_error_vote = 2131820660;
        public static final int app_error_voting_as_guest = 2131820661;
        public static final int app_goto_url = 2131820662;
        /**
         * Blank final set to 2131820663 in the static block, one above app_goto_url (2131820662)
         * and one below app_scheme (2131820664). A read of app_name from another class is resolved
         * when that code runs and first forces StringRes to initialize. app_scheme, a constant
         * variable, has its value copied into the reading class when that class is compiled, and
         * reading it does not initialize StringRes.
         */
        public static final int app_name;
        public static final int app_scheme = 2131820664;
        /**
         * The value 2131820667 follows app_scheme's 2131820664, a jump of three. From here the
         * numbers come in short separate pieces: audio_selection alone, bug_report at 2131820673,
         * and the common_ block starting at 2131820690.
         */
        public static final int audio_selection = 2131820667;
        public static final int bug_report = 2131820673;
        /**
         * Fifteen common_google_play_services_ fields take the contiguous values 2131820690 to
         * 2131820704. The block continues through common_open_on_phone and the two
         * common_signin_button_text fields to 2131820707, and the text_long variant comes last
         * because a name sorts before any longer name it is a prefix of.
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
         * Holds the lowest number in this class, 2131820544, one below
         * abc_action_bar_home_description, even though it is declared among the names starting
         * with c. In ASCII every uppercase letter sorts before every lowercase letter, and the
         * numbering follows ASCII order, so this uppercase name comes first. Where a field is
         * declared in the source has no bearing on its value.
         */
        public static final int COMPILE_MODE = 2131820544;
        public static final int copy_link = 2131820718;
        /**
         * error_comment_username_invalid (2131820739) precedes error_commentrating_id_invalid
         * (2131820740): after the shared prefix error_comment, the underscore (0x5F) is below r
         * (0x72). The eleven error_ fields form one contiguous block ending at
         * error_user_username_invalid, 2131820749.
         */
        public static final int error_comment_username_invalid = 2131820739;
        public static final int error_commentrating_id_invalid = 2131820740;
        public static final int error_commentrating_rating_already_exists = 2131820741;
        public static final int error_postrating_rating_already_exists = 2131820742;
        /**
         * These two blank finals take 2131820743 and 2131820744 in the static block. They keep the
         * error_ block unbroken between error_postrating_rating_already_exists (2131820742) and
         * error_user_email_already_exists (2131820745), with password before username.
         */
        public static final int error_session_password_invalid;
        public static final int error_session_username_invalid;
        public static final int error_user_email_already_exists = 2131820745;
        public static final int error_user_email_invalid = 2131820746;
        public static final int error_user_password_invalid = 2131820747;
        public static final int error_user_username_already_exists = 2131820748;
        public static final int error_user_username_invalid = 2131820749;
        /**
         * Assigned 2131820750 in the static block, directly after error_user_username_invalid at
         * 2131820749. After expired the numbers jump again, to facebook_app_id at 2131820754.
         */
        public static final int expired;
        public static final int facebook_app_id = 2131820754;
        public static final int fcm_fallback_notification_channel_label = 2131820759;
        public static final int filter_categories = 2131820760;
        public static final int filter_description_categories = 2131820761;
        public static final int filter_description_editors_choice = 2131820762;
        public static final int filter_description_keywords = 2131820763;
        public static final int filter_editors_choice = 2131820764;
        public static final int filter_keywords = 2131820765;
        /**
         * filter_rating (2131820766) precedes filter_rating_label (2131820767) because, when one
         * name is a prefix of another, the shorter one sorts and is numbered first. key_push_led
         * and key_push_led_color follow the same rule further down.
         */
        public static final int filter_rating = 2131820766;
        public static final int filter_rating_label = 2131820767;
        public static final int found_new_app_version = 2131820776;
        /**
         * free and guest are blank finals set to 2131820777 and 2131820784. free directly follows
         * found_new_app_version at 2131820776, while guest stands alone between two jumps before
         * image_upload at 2131820791.
         */
        public static final int free;
        public static final int guest;
        public static final int image_upload = 2131820791;
        public static final int in_one_week = 2131820792;
        public static final int installed_new_app_version = 2131820793;
        /**
         * Start of the longest unbroken run in this class: the 87 key_ fields from here to
         * key_username take every value from 2131820796 to 2131820882. Of these, 62 are blank
         * finals assigned in the static block and 25 carry their values here. Inside this run a
         * new key_ name can keep the ASCII order only if the numbers of all later key_ fields move
         * as well.
         */
        public static final int key_app_category_help_shown = 2131820796;
        public static final int key_app_initial_user_properties_sent;
        public static final int key_app_installation_tracking;
        public static final int key_app_is_rated = 2131820799;
        public static final int key_app_last_assets_update;
        public static final int key_app_last_feed_categories_update;
        public static final int key_app_last_lists_update;
        public static final int key_app_last_notification = 2131820803;
        public static final int key_app_learned_feed = 2131820804;
        public static final int key_app_learned_filter;
        /**
         * key_app_max_days_without_rating (2131820806) is a StringRes identifier. IntegerRes has
         * its own max_days_without_rating_initial and max_days_without_rating_after_dismissal with
         * values near 2131427345. The similar names share no numbers, so each must be read from
         * its own nested class.
         */
        public static final int key_app_max_days_without_rating = 2131820806;
        public static final int key_app_meta_data;
        public static final int key_app_onboarding_done = 2131820808;
        public static final int key_app_rate_start_time = 2131820809;
        public static final int key_app_show_update_message;
        public static final int key_app_start_count = 2131820811;
        public static final int key_app_update_start_count;
        public static final int key_app_user_property_feed_category_count_set;
        /**
         * key_app_version (2131820814) is a constant, while key_app_version_code (2131820815) is a
         * blank final, one higher because it is the longer name with the same prefix. Two
         * neighbours in the order can therefore differ in whether they count as constant
         * expressions.
         */
        public static final int key_app_version = 2131820814;
        public static final int key_app_version_code;
        public static final int key_avatar;
        public static final int key_basic_categories;
        /**
         * The key_basic_ fields run from key_basic_categories (static, 2131820817) to
         * key_basic_show_expired (2131820825). key_basic_shake (2131820823) precedes
         * key_basic_shake_sensitivity (2131820824) by the prefix rule.
         */
        public static final int key_basic_chat_alert = 2131820818;
        public static final int key_basic_comments_ascending = 2131820819;
        public static final int key_basic_country;
        public static final int key_basic_custom_tabs = 2131820821;
        public static final int key_basic_grid = 2131820822;
        public static final int key_basic_shake = 2131820823;
        public static final int key_basic_shake_sensitivity = 2131820824;
        public static final int key_basic_show_expired = 2131820825;
        public static final int key_category_filter = 2131820826;
        /**
         * From key_chat_new_messages (2131820827) to key_login_name (2131820842), every field
         * except key_consulting_category (2131820830) is a blank final. A switch over these
         * identifiers therefore cannot use them as case labels, because a case label needs a
         * constant expression, and an annotation element value cannot name them for the same
         * reason.
         */
        public static final int key_chat_new_messages;
        public static final int key_comment_image;
        public static final int key_comment_text;
        public static final int key_consulting_category = 2131820830;
        public static final int key_deals_category;
        public static final int key_device;
        public static final int key_device_id;
        public static final int key_disabled_category_ids;
        public static final int key_email;
        public static final int key_favorites;
        public static final int key_feed_categories_enabled;
        public static final int key_feed_editors_choice_enabled;
        public static final int key_feed_keywords_enabled;
        public static final int key_filter_categories;
        public static final int key_filter_user_deal_categories;
        public static final int key_login_name;
        public static final int key_onboarding = 2131820843;
        /**
         * key_password, key_password_encoded_length and key_password_length take 2131820844 to
         * 2131820846 in the static block. encoded sorts before length, so the encoded variant sits
         * in the middle, while key_onboarding just above is a constant at 2131820843.
         */
        public static final int key_password;
        public static final int key_password_encoded_length;
        public static final int key_password_length;
        /**
         * The key_push_ fields fill 2131820847 to 2131820864. Only key_push_android_settings
         * (2131820848), key_push_filter (2131820850) and key_push_sound_title (2131820860) carry
         * their values here; the other fifteen are set in the static block.
         */
        public static final int key_push;
        public static final int key_push_android_settings = 2131820848;
        public static final int key_push_disabled;
        public static final int key_push_filter = 2131820850;
        public static final int key_push_led;
        public static final int key_push_led_color;
        public static final int key_push_new_posts;
        public static final int key_push_new_posts_ids;
        public static final int key_push_new_posts_titles;
        public static final int key_push_sleep;
        /**
         * key_push_sleep (2131820856) precedes key_push_sleep_from (2131820857) and
         * key_push_sleep_till (2131820858). from sorts before till, so the two bounds are numbered
         * in alphabetical order rather than by which comes first in time.
         */
        public static final int key_push_sleep_from;
        public static final int key_push_sleep_till;
        public static final int key_push_sound;
        public static final int key_push_sound_title = 2131820860;
        public static final int key_push_tags;
        public static final int key_push_token;
        public static final int key_push_token_registered;
        public static final int key_push_vibration;
        /**
         * key_reset_cache (2131820865) is a constant that separates key_push_vibration
         * (2131820864) from the eleven key_submit_ blank finals that follow.
         */
        public static final int key_reset_cache = 2131820865;
        /**
         * Eleven blank finals, key_submit_category through key_submit_url, all set in the static
         * block to the consecutive values 2131820866 to 2131820876. The three
         * key_submit_consultation_ fields fall between category and description because cons sorts
         * after cate and before desc.
         */
        public static final int key_submit_category;
        public static final int key_submit_consultation_category;
        public static final int key_submit_consultation_description;
        public static final int key_submit_consultation_title;
        public static final int key_submit_description;
        public static final int key_submit_expiration_date;
        public static final int key_submit_image;
        public static final int key_submit_price;
        public static final int key_submit_price_comparison;
        public static final int key_submit_title;
        public static final int key_submit_url;
        public static final int key_token;
        /**
         * key_tracking (2131820878) and key_tracking_personalized (2131820879) are constants
         * wedged between two blank finals, key_token (2131820877) and key_user_deals_category
         * (2131820880).
         */
        public static final int key_tracking = 2131820878;
        public static final int key_tracking_personalized = 2131820879;
        public static final int key_user_deals_category;
        public static final int key_user_id;
        public static final int key_username;
        /**
         * After key_username (2131820882) the numbers jump to 2131820898 here. many_new_deals and
         * many_new_messages are consecutive constants.
         */
        public static final int many_new_deals = 2131820898;
        public static final int many_new_messages = 2131820899;
        /**
         * new_deal is set to 2131820964 in the static block, a jump of 65 after many_new_messages
         * at 2131820899. The three notification_ blank finals then take 2131820973 to 2131820975.
         */
        public static final int new_deal;
        public static final int notification_channel_system;
        public static final int notification_group_default;
        public static final int notification_group_other;
        /**
         * one_new_deal (2131820989) and one_new_message (2131820990) are constants, and
         * one_week_ago follows as a blank final at 2131820991.
         */
        public static final int one_new_deal = 2131820989;
        public static final int one_new_message = 2131820990;
        public static final int one_week_ago;
        /**
         * paste_link (2131821018), app_error_paste_link (2131820643) and success_paste_link
         * (2131821146) share a word but are separate fields with unrelated numbers, so a lookup
         * must use the exact full name.
         */
        public static final int paste_link = 2131821018;
        public static final int piwik_url = 2131821024;
        public static final int please_update_app = 2131821025;
        /**
         * push_api_token (2131821031) and api_token (2131820591) are both blank finals but lie far
         * apart, since names starting with push_ and api_ sort into different places in the list.
         */
        public static final int push_api_token;
        public static final int search_menu_title = 2131821046;
        /**
         * settings_basic_shake_sensitivity_default (2131821070) is a constant. The two
         * settings_push_sleep_time defaults that follow, 2131821098 and 2131821099, are blank
         * finals, with from before till.
         */
        public static final int settings_basic_shake_sensitivity_default = 2131821070;
        public static final int settings_push_sleep_time_from_default;
        public static final int settings_push_sleep_time_till_default;
        /**
         * high, low and medium take 2131821107 to 2131821109 in alphabetical order, not in order
         * of sensitivity. Comparing these numbers therefore cannot rank the three levels; low
         * (2131821108) lies between high and medium.
         */
        public static final int shake_sensitivity_high = 2131821107;
        public static final int shake_sensitivity_low = 2131821108;
        public static final int shake_sensitivity_medium = 2131821109;
        /**
         * one_new_deal, some_new_deals and many_new_deals are three separate strings spread across
         * the list (2131820989, 2131821125 and 2131820898), and PluralsRes holds new_deals on its
         * own. Nothing in these classes links them, so choosing among them is left to the code
         * that reads them.
         */
        public static final int some_new_deals = 2131821125;
        public static final int status_bar_notification_info_overflow = 2131821126;
        public static final int success_add_keyword = 2131821128;
        public static final int success_attach_image = 2131821129;
        /**
         * The 27 success_ fields take every value from 2131821128 to 2131821154. Five of them,
         * success_chat_submit, success_login, success_logout, success_register and
         * success_reset_password, are blank finals.
         */
        public static final int success_chat_submit;
        public static final int success_comment_submit = 2131821131;
        public static final int success_comment_submit_pending = 2131821132;
        public static final int success_consulting_submit = 2131821133;
        public static final int success_copy_coupon = 2131821134;
        public static final int success_copy_email = 2131821135;
        public static final int success_copy_link = 2131821136;
        /**
         * success_copy_link (2131821136) is followed by its four share_ variants for app, coupon,
         * deal and shop (2131821137 to 2131821140), and then by success_copy_link_tell_a_friend
         * (2131821141), since s sorts before t.
         */
        public static final int success_copy_link_share_app = 2131821137;
        public static final int success_copy_link_share_coupon = 2131821138;
        public static final int success_copy_link_share_deal = 2131821139;
        public static final int success_copy_link_share_shop = 2131821140;
        public static final int success_copy_link_tell_a_friend = 2131821141;
        public static final int success_deal_submit = 2131821142;
        public static final int success_deal_submit_published = 2131821143;
        /**
         * success_login (2131821144) precedes success_logout (2131821145) because the fourth
         * letters i and o decide the order. Both are assigned in the static block.
         */
        public static final int success_login;
        public static final int success_logout;
        public static final int success_paste_link = 2131821146;
        public static final int success_push_disabled_for = 2131821147;
        public static final int success_push_enabled_for = 2131821148;
        public static final int success_push_globally_disabled = 2131821149;
        public static final int success_push_globally_enabled = 2131821150;
        public static final int success_register;
        public static final int success_remove_image = 2131821152;
        public static final int success_reset_password;
        public static final int success_vote_post = 2131821154;
        public static final int tagmanager_preview_dialog_button = 2131821155;
        public static final int tagmanager_preview_dialog_message = 2131821156;
        public static final int tagmanager_preview_dialog_title = 2131821157;
        /**
         * time (2131821158) comes before time_smart_ago_minute_zero (2131821159) and
         * time_smart_in_minute_zero (2131821160). The other time_smart_ names live in PluralsRes
         * with numbers near 2131755008, so the minute_zero strings and the minute plurals are read
         * from different classes.
         */
        public static final int time = 2131821158;
        public static final int time_smart_ago_minute_zero = 2131821159;
        public static final int time_smart_in_minute_zero = 2131821160;
        /**
         * today, tomorrow_at, until and yesterday_at are spaced irregularly (2131821161,
         * 2131821164, 2131821169, 2131821178), and only today and until are blank finals.
         */
        public static final int today;
        public static final int tomorrow_at = 2131821164;
        public static final int until;
        public static final int update_later = 2131821170;
        public static final int update_now = 2131821171;
        /**
         * Holds the highest value in this class, 2131821178, matching its place as the last name
         * in ASCII order.
         */
        public static final int yesterday_at = 2131821178;

        // Assigned at class initialization, so these are not inlined as compile-time constants.
        static {
            // Each blank final declared above must be assigned exactly once in this block. Leaving
            // one out or assigning one twice is a compile error, and no blank final may be read
            // here by its simple name before its own assignment. The assignments follow
            // declaration order, although the language does not require that.
            api_token = 2131820591;
            app_error_categories = 2131820596;
            app_error_chat = 2131820597;
            app_error_chat_create = 2131820598;
            app_error_login = 2131820624;
            app_error_network_no_connection = 2131820625;
            app_error_network_slow = 2131820626;
            app_error_network_timeout = 2131820627;
            app_error_network_unknown_host = 2131820628;
            app_error_password_was_reset = 2131820642;
            app_error_register = 2131820649;
            app_error_reset_password = 2131820650;
            app_name = 2131820663;
            error_session_password_invalid = 2131820743;
            error_session_username_invalid = 2131820744;
            expired = 2131820750;
            free = 2131820777;
            guest = 2131820784;
            key_app_initial_user_properties_sent = 2131820797;
            key_app_installation_tracking = 2131820798;
            key_app_last_assets_update = 2131820800;
            key_app_last_feed_categories_update = 2131820801;
            key_app_last_lists_update = 2131820802;
            key_app_learned_filter = 2131820805;
            key_app_meta_data = 2131820807;
            key_app_show_update_message = 2131820810;
            key_app_update_start_count = 2131820812;
            key_app_user_property_feed_category_count_set = 2131820813;
            key_app_version_code = 2131820815;
            key_avatar = 2131820816;
            key_basic_categories = 2131820817;
            key_basic_country = 2131820820;
            key_chat_new_messages = 2131820827;
            key_comment_image = 2131820828;
            key_comment_text = 2131820829;
            key_deals_category = 2131820831;
            key_device = 2131820832;
            key_device_id = 2131820833;
            key_disabled_category_ids = 2131820834;
            key_email = 2131820835;
            key_favorites = 2131820836;
            key_feed_categories_enabled = 2131820837;
            key_feed_editors_choice_enabled = 2131820838;
            key_feed_keywords_enabled = 2131820839;
            key_filter_categories = 2131820840;
            key_filter_user_deal_categories = 2131820841;
            key_login_name = 2131820842;
            key_password = 2131820844;
            key_password_encoded_length = 2131820845;
            key_password_length = 2131820846;
            key_push = 2131820847;
            key_push_disabled = 2131820849;
            key_push_led = 2131820851;
            key_push_led_color = 2131820852;
            key_push_new_posts = 2131820853;
            key_push_new_posts_ids = 2131820854;
            key_push_new_posts_titles = 2131820855;
            key_push_sleep = 2131820856;
            key_push_sleep_from = 2131820857;
            key_push_sleep_till = 2131820858;
            key_push_sound = 2131820859;
            key_push_tags = 2131820861;
            key_push_token = 2131820862;
            key_push_token_registered = 2131820863;
            key_push_vibration = 2131820864;
            key_submit_category = 2131820866;
            key_submit_consultation_category = 2131820867;
            key_submit_consultation_description = 2131820868;
            key_submit_consultation_title = 2131820869;
            key_submit_description = 2131820870;
            key_submit_expiration_date = 2131820871;
            key_submit_image = 2131820872;
            key_submit_price = 2131820873;
            key_submit_price_comparison = 2131820874;
            key_submit_title = 2131820875;
            key_submit_url = 2131820876;
            key_token = 2131820877;
            key_user_deals_category = 2131820880;
            key_user_id = 2131820881;
            key_username = 2131820882;
            new_deal = 2131820964;
            notification_channel_system = 2131820973;
            notification_group_default = 2131820974;
            notification_group_other = 2131820975;
            one_week_ago = 2131820991;
            push_api_token = 2131821031;
            settings_push_sleep_time_from_default = 2131821098;
            settings_push_sleep_time_till_default = 2131821099;
            success_chat_submit = 2131821130;
            success_login = 2131821144;
            success_logout = 2131821145;
            success_register = 2131821151;
            success_reset_password = 2131821153;
            today = 2131821161;
            // Last of the 95 assignments. Once this block completes, StringRes is initialized and
            // these fields keep their values for as long as the class stays loaded.
            until = 2131821169;
        }
    }

    /**
     * Nine identifiers with the unbroken values 2131755008 to 2131755016, in ASCII order of their
     * names. new_deals and time_smart_ago_day are blank finals; the other seven are constants.
     */
    public static final class PluralsRes {
        /**
         * Lowest value in this class, assigned 2131755008 in the static block below.
         */
        public static final int new_deals;
        public static final int new_messages = 2131755009;
        public static final int time_smart_ago_day;
        public static final int time_smart_ago_hour = 2131755011;
        public static final int time_smart_ago_minute = 2131755012;
        public static final int time_smart_in_day = 2131755013;
        public static final int time_smart_in_hour = 2131755014;
        public static final int time_smart_in_minute = 2131755015;
        public static final int time_smart_in_week = 2131755016;

        static {
            // Only these two plurals are assigned here. Reading new_deals or time_smart_ago_day
            // from another class triggers initialization of PluralsRes, while reading any of the
            // other seven does not.
            new_deals = 2131755008;
            time_smart_ago_day = 2131755010;
        }
    }

    /**
     * Twelve identifiers from 2131427328 to 2131427355 with gaps, for example 2131427329 then
     * 2131427331 then 2131427333. app_ordinal is the only blank final.
     */
    public static final class IntegerRes {
        /**
         * abc_config_activityDefaultDur (2131427328) precedes abc_config_activityShortDur
         * (2131427329) because the uppercase D sorts before the uppercase S.
         */
        public static final int abc_config_activityDefaultDur = 2131427328;
        public static final int abc_config_activityShortDur = 2131427329;
        public static final int app_ordinal;
        public static final int cancel_button_image_alpha = 2131427333;
        public static final int config_tooltipAnimTime = 2131427334;
        public static final int google_play_services_version = 2131427338;
        /**
         * max_days_without_rating_after_dismissal (2131427345) is numbered below
         * max_days_without_rating_initial (2131427346) because a sorts before i. The order of
         * these identifiers says nothing about the integers they name.
         */
        public static final int max_days_without_rating_after_dismissal = 2131427345;
        public static final int max_days_without_rating_initial = 2131427346;
        public static final int max_top_deals = 2131427347;
        public static final int piwik_site_id = 2131427352;
        public static final int status_bar_notification_info_maxnum = 2131427354;
        public static final int tracking_dispatch_period = 2131427355;

        static {
            // Sole static assignment in IntegerRes. It keeps app_ordinal out of constant
            // expressions, while the eleven other fields here can be inlined into the code that
            // reads them.
            app_ordinal = 2131427331;
        }
    }

    /**
     * Values run from 2131230726 to 2131231014. The 84 abc_ fields at the top are contiguous,
     * 2131230726 to 2131230809. The later groups (common_, default_, googleg_, ic_, notification_,
     * tooltip_) are separated by jumps.
     */
    public static final class DrawableRes {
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
        /**
         * abc_ic_star_black_16dp, abc_ic_star_black_36dp and abc_ic_star_black_48dp take
         * consecutive values in ASCII order of the size text. This matches numeric order here only
         * because all three sizes have two digits.
         */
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
         * common_full_open_on_phone (2131230823) starts a contiguous run of 19 common_ drawables
         * ending at 2131230841. Some of these names, such as common_google_signin_btn_text_dark,
         * also appear in ColorRes with unrelated numbers (2131230833 here, 2131099706 there), so
         * the same simple name gives different identifiers depending on the nested class named in
         * front of it.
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
        /**
         * default_notification (2131230845) is a constant directly below default_thumb, which is
         * assigned 2131230846 in the static block.
         */
        public static final int default_notification = 2131230845;
        /**
         * Blank final set to 2131230846. The three longer default_thumb_ names that follow get
         * 2131230847 to 2131230849, because a name sorts before any longer name it is a prefix of.
         */
        public static final int default_thumb;
        public static final int default_thumb_avatar_guest = 2131230847;
        public static final int default_thumb_avatar_user = 2131230848;
        public static final int default_thumb_wide = 2131230849;
        public static final int googleg_disabled_color_18 = 2131230859;
        public static final int googleg_standard_color_18 = 2131230860;
        public static final int ic_content_copy_24dp = 2131230874;
        public static final int ic_content_cut_24dp = 2131230875;
        public static final int ic_content_link_24dp = 2131230876;
        /**
         * Blank final set to 2131230903, well above ic_content_link_24dp at 2131230876, so the ic_
         * drawables shown here do not form one block.
         */
        public static final int ic_launch_24dp;
        public static final int notification_action_background = 2131230979;
        public static final int notification_bg = 2131230981;
        public static final int notification_bg_low = 2131230982;
        public static final int notification_bg_low_normal = 2131230983;
        public static final int notification_bg_low_pressed = 2131230984;
        public static final int notification_bg_normal = 2131230985;
        public static final int notification_bg_normal_pressed = 2131230986;
        /**
         * Blank final set to 2131230987. It lies between notification_bg_normal_pressed
         * (2131230986) and notification_icon_background (2131230988), which keeps the
         * notification_ run from 2131230981 to 2131230992 unbroken.
         */
        public static final int notification_icon;
        public static final int notification_icon_background = 2131230988;
        public static final int notification_template_icon_bg = 2131230989;
        public static final int notification_template_icon_low_bg = 2131230990;
        public static final int notification_tile_bg = 2131230991;
        public static final int notify_panel_notification_icon_bg = 2131230992;
        public static final int tooltip_frame_dark = 2131231013;
        public static final int tooltip_frame_light = 2131231014;

        static {
            // Three drawables are assigned here: default_thumb, ic_launch_24dp and
            // notification_icon. Each is read through initialization of DrawableRes rather than
            // being copied into the code that refers to it.
            default_thumb = 2131230846;
            ic_launch_24dp = 2131230903;
            notification_icon = 2131230987;
        }
    }

    /**
     * Values run from 2131099648 to 2131099892 with jumps between groups. The ASCII ordering shows
     * clearly here: primary (2131099816), primaryDark (2131099817), primaryDarkShadow (2131099818)
     * and primaryForeground (2131099819) all come before primary_dark_material_dark (2131099820),
     * because uppercase letters sort below the underscore.
     */
    public static final class ColorRes {

        public static final int abc_background_cache_hint_selector_material_dark = 2131099648;
        public static final int abc_background_cache_hint_selector_material_light = 2131099649;
        public static final int abc_btn_colored_borderless_text_material = 2131099650;
        public static final int abc_btn_colored_text_material = 2131099651;
        public static final int abc_color_highlight_material = 2131099652;
        public static final int abc_hint_foreground_material_dark = 2131099653;
        public static final int abc_hint_foreground_material_light = 2131099654;
        public static final int abc_input_method_navigation_guard = 2131099655;
        public static final int abc_primary_text_disable_only_material_dark = 2131099656;
        public static final int abc_primary_text_disable_only_material_light = 2131099657;
        public static final int abc_primary_text_material_dark = 2131099658;
        public static final int abc_primary_text_material_light = 2131099659;
        public static final int abc_search_url_text = 2131099660;
        public static final int abc_search_url_text_normal = 2131099661;
        public static final int abc_search_url_text_pressed = 2131099662;
        public static final int abc_search_url_text_selected = 2131099663;
        public static final int abc_secondary_text_material_dark = 2131099664;
        public static final int abc_secondary_text_material_light = 2131099665;
        public static final int abc_tint_btn_checkable = 2131099666;
        public static final int abc_tint_default = 2131099667;
        public static final int abc_tint_edittext = 2131099668;
        public static final int abc_tint_seek_thumb = 2131099669;
        public static final int abc_tint_spinner = 2131099670;
        public static final int abc_tint_switch_track = 2131099671;
        /**
         * Blank final set to 2131099672 in the static block. The next field, accent_material_dark,
         * is 2131099674, so even neighbouring names here can be more than one apart.
         */
        public static final int accent;
        public static final int accent_material_dark = 2131099674;
        public static final int accent_material_light = 2131099675;
        public static final int background_floating_material_dark = 2131099676;
        public static final int background_floating_material_light = 2131099677;
        public static final int background_material_dark = 2131099678;
        public static final int background_material_light = 2131099679;
        public static final int black = 2131099681;
        public static final int bright_foreground_disabled_material_dark = 2131099682;
        public static final int bright_foreground_disabled_material_light = 2131099683;
        public static final int bright_foreground_inverse_material_dark = 2131099684;
        public static final int bright_foreground_inverse_material_light = 2131099685;
        public static final int bright_foreground_material_dark = 2131099686;
        public static final int bright_foreground_material_light = 2131099687;
        public static final int browser_actions_bg_grey = 2131099688;
        public static final int browser_actions_divider_color = 2131099689;
        public static final int browser_actions_text_color = 2131099690;
        public static final int browser_actions_title_color = 2131099691;
        public static final int button_material_dark = 2131099692;
        public static final int button_material_light = 2131099693;
        public static final int cardview_dark_background = 2131099694;
        public static final int cardview_light_background = 2131099695;
        public static final int cardview_shadow_end_color = 2131099696;
        public static final int cardview_shadow_start_color = 2131099697;
        /**
         * Same name as a drawable in DrawableRes (2131230833 there), but this is the color
         * identifier 2131099706. The two cannot be swapped, since the numbers differ.
         */
        public static final int common_google_signin_btn_text_dark = 2131099706;
        public static final int common_google_signin_btn_text_dark_default = 2131099707;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099708;
        public static final int common_google_signin_btn_text_dark_focused = 2131099709;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099710;
        public static final int common_google_signin_btn_text_light = 2131099711;
        public static final int common_google_signin_btn_text_light_default = 2131099712;
        public static final int common_google_signin_btn_text_light_disabled = 2131099713;
        public static final int common_google_signin_btn_text_light_focused = 2131099714;
        public static final int common_google_signin_btn_text_light_pressed = 2131099715;
        public static final int common_google_signin_btn_tint = 2131099716;
        public static final int dark_gray = 2131099717;
        public static final int darker_gray = 2131099718;
        public static final int dim_foreground_disabled_material_dark = 2131099733;
        public static final int dim_foreground_disabled_material_light = 2131099734;
        public static final int dim_foreground_material_dark = 2131099735;
        public static final int dim_foreground_material_light = 2131099736;
        public static final int drawerHeader = 2131099737;
        public static final int error_color_material_dark = 2131099741;
        public static final int error_color_material_light = 2131099742;
        public static final int foreground_material_dark = 2131099745;
        public static final int foreground_material_light = 2131099746;
        /**
         * Blank final set to 2131099747, directly below grayish_black (2131099748). gray sorts
         * first because it is a prefix of grayish_black.
         */
        public static final int gray;
        public static final int grayish_black = 2131099748;
        public static final int highlighted_text_material_dark = 2131099751;
        public static final int highlighted_text_material_light = 2131099752;
        /**
         * led (2131099758) is the third blank final in ColorRes. StringRes also has key_push_led
         * and key_push_led_color, but those are separate string identifiers with their own
         * numbers.
         */
        public static final int led;
        public static final int light_gray = 2131099759;
        public static final int material_blue_grey_800 = 2131099761;
        public static final int material_blue_grey_900 = 2131099762;
        public static final int material_blue_grey_950 = 2131099763;
        public static final int material_deep_teal_200 = 2131099764;
        public static final int material_deep_teal_500 = 2131099765;
        public static final int material_grey_100 = 2131099766;
        public static final int material_grey_300 = 2131099767;
        /**
         * material_grey_50 (2131099768) sits between material_grey_300 (2131099767) and
         * material_grey_600 (2131099769). Names are compared character by character, and at the
         * first differing digit 3 is below 5 and 5 is below 6, so the numbers do not follow the
         * numeric shade.
         */
        public static final int material_grey_50 = 2131099768;
        public static final int material_grey_600 = 2131099769;
        public static final int material_grey_800 = 2131099770;
        public static final int material_grey_850 = 2131099771;
        public static final int material_grey_900 = 2131099772;
        public static final int notification_action_color_filter = 2131099811;
        public static final int notification_icon_bg_color = 2131099812;
        public static final int notification_material_background_media_default_color = 2131099813;
        public static final int primary = 2131099816;
        public static final int primaryDark = 2131099817;
        public static final int primaryDarkShadow = 2131099818;
        public static final int primaryForeground = 2131099819;
        public static final int primary_dark_material_dark = 2131099820;
        public static final int primary_dark_material_light = 2131099821;
        public static final int primary_material_dark = 2131099822;
        public static final int primary_material_light = 2131099823;
        public static final int primary_text_default_material_dark = 2131099824;
        public static final int primary_text_default_material_light = 2131099825;
        public static final int primary_text_disabled_material_dark = 2131099826;
        public static final int primary_text_disabled_material_light = 2131099827;
        public static final int ripple_material_dark = 2131099850;
        public static final int ripple_material_light = 2131099851;
        public static final int secondary_text_default_material_dark = 2131099852;
        public static final int secondary_text_default_material_light = 2131099853;
        public static final int secondary_text_disabled_material_dark = 2131099854;
        public static final int secondary_text_disabled_material_light = 2131099855;
        public static final int sectionBackgroundColor = 2131099856;
        public static final int sectionHeaderTitle = 2131099857;
        public static final int sectionTextColor = 2131099858;
        public static final int shadow = 2131099859;
        public static final int slight_gray = 2131099860;
        /**
         * slight_gray_85transparent (2131099861) comes before slight_gray_transparent (2131099862)
         * because the digit 8 (0x38) sorts below the letter t (0x74).
         */
        public static final int slight_gray_85transparent = 2131099861;
        public static final int slight_gray_transparent = 2131099862;
        public static final int switch_thumb_disabled_material_dark = 2131099873;
        public static final int switch_thumb_disabled_material_light = 2131099874;
        public static final int switch_thumb_material_dark = 2131099875;
        public static final int switch_thumb_material_light = 2131099876;
        public static final int switch_thumb_normal_material_dark = 2131099877;
        public static final int switch_thumb_normal_material_light = 2131099878;
        public static final int tabIndicator = 2131099879;
        public static final int tabText = 2131099880;
        public static final int title = 2131099886;
        public static final int tooltip_background_dark = 2131099887;
        public static final int tooltip_background_light = 2131099888;
        public static final int white = 2131099891;
        public static final int white_transparent = 2131099892;

        static {
            // The three ColorRes blank finals, accent, gray and led, are assigned here. Code that
            // uses them as constant expressions will not compile, while the remaining color fields
            // can be used that way.
            accent = 2131099672;
            gray = 2131099747;
            led = 2131099758;
        }

    }

    /**
     * Five identifiers with the unbroken values 2131034113 to 2131034117, the lowest range in this
     * file.
     */
    public static final class BoolRes {

        public static final int abc_action_bar_embed_tabs = 2131034113;
        public static final int abc_allow_stacked_button_bar = 2131034114;
        public static final int abc_config_actionMenuItemAllCaps = 2131034115;
        public static final int force_portrait_on_phone = 2131034116;
        public static final int is_tablet;

        static {
            // Assigned here rather than in the declaration, so is_tablet cannot serve as a case
            // label or an annotation element value, while the other four BoolRes fields can.
            is_tablet = 2131034117;
        }

    }

}
