/*
 * Preference key names for login, list layout, expired deals and notification and feed settings,
 * plus a mapping from two flags to a stored integer notification state. getNotificationState
 * returns the numbers held by NotificationMode.
 */
package de.calbezo.core.base;

public class NotificationSettings {

	public static final String LOGGED_IN_KEY = "logged_in";
	public static final String SETTINGS_LIST_LAYOUT_KEY = "settings_list_layout";

	public static final String SHOW_EXPIRED_DEALS_KEY = "show_expired_deals";


	public static final String NOTIFICATIONS_ENABLED_KEY = "notifications_enabled";
	public static final String NOTIFICATIONS_DND_KEY = "notifications_dnd";
	public static final String MYFEED_EDITORCHOICE_MODE_KEY = "myfeed_editorchoice_mode";
	public static final String MYFEED_KEYWORD_MODE_KEY = "myfeed_keyword_mode";
	public static final String MYFEED_KEYWORD_COUNT_KEY = "myfeed_keyword_count";
	public static final String MYFEED_CATEGORY_MODE_KEY = "myfeed_category_mode";
	public static final String MYFEED_CATEGORY_COUNT_KEY = "myfeed_category_count";


	/**
	 * pushMode matters only when the first flag is true: (true, true) gives 2, (true, false) gives
	 * 1, and false gives 0 whatever pushMode is.
	 */
	public static int getNotificationState(boolean gauranteesOnline, boolean pushMode) {
		if (gauranteesOnline) {
			return pushMode? NotificationMode.ENABLED_PLUS_PUSH.getValue(): NotificationMode.ENABLED.getValue();
		}
		return NotificationMode.DISABLED.getValue();
	}

	/**
	 * Each constant carries its number explicitly, so reordering them keeps the stored values,
	 * while editing the numbers changes what getNotificationState returns.
	 */
	public enum NotificationMode {
		DISABLED(0), ENABLED(1), ENABLED_PLUS_PUSH(2);

		private final int value;

		NotificationMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}



}
