package de.calbezo.core.base;

/**
 * Keys of user properties and helpers for their values.
 */
public class UserProperties {

    /**
     * Gets true or false, based on auth state.
     */
    public static final String LOGGED_IN = "logged_in";
    /**
     * Gets settings list layout value.
     */
    public static final String SETTINGS_LIST_LAYOUT = "settings_list_layout";
    /**
     * Gets either show or not show expired deals in list.
     */
    public static final String SHOW_EXPIRED_DEALS = "show_expired_deals";
    /**
     * Gets either notifications enabled or not
     */
    public static final String NOTIFICATIONS_ENABLED = "notifications_enabled";
    /**
     * Gets either notifications do not disturb or not
     */
    public static final String NOTIFICATIONS_DND = "notifications_dnd";
    /**
     * Gets myfeed editor's choice mode, see {@link MyFeedPropertyModeValue}
     */
    public static final String MYFEED_EDITORCHOICE_MODE = "myfeed_editorchoice_mode";
    /**
     * Gets myfeed keyword mode, see {@link MyFeedPropertyModeValue}
     */
    public static final String MYFEED_KEYWORD_MODE = "myfeed_keyword_mode";
    /**
     * If enabled then number of keywords should be collected
     */
    public static final String MYFEED_KEYWORD_COUNT = "myfeed_keyword_count";
    /**
     * Gets myfeed category mode, see {@link MyFeedPropertyModeValue}
     */
    public static final String MYFEED_CATEGORY_MODE = "myfeed_category_mode";
    /**
     * If enabled then number of categories should be collected
     */
    public static final String MYFEED_CATEGORY_COUNT = "myfeed_category_count";
    /**
     * Gets all selected consent values
     */
    public static final String GDPR_CONSENT = "gdpr_consent";
    /**
     * Gets app installation source
     */
    public static final String INSTALLATION_SOURCE = "installation_source";

    /**
     * Returns the int value of the mode that represents current myfeed state
     */
    public static int getMyFeedModeValue(boolean hasItems, boolean isPushEnabled) {
        // Without items the result is 0 whatever isPushEnabled is. With items, push gives 2 and no
        // push gives 1.
        if (hasItems) {
            final MyFeedPropertyModeValue val;

            if (isPushEnabled) {
                val = MyFeedPropertyModeValue.ENABLED_PLUS_PUSH;
            } else {
                val = MyFeedPropertyModeValue.ENABLED;
            }

            return val.getValue();
        } else {
            return MyFeedPropertyModeValue.DISABLED.getValue();
        }
    }

    /**
     * These values are supported by MyFeed settings
     */
    public enum MyFeedPropertyModeValue {
        /**
         * Callers get these numbers through getValue, not ordinal(). Reordering the constants
         * keeps each value, but editing a number changes what getMyFeedModeValue returns.
         */
        DISABLED(0),
        ENABLED(1),
        ENABLED_PLUS_PUSH(2);

        private final int value;

        MyFeedPropertyModeValue(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
