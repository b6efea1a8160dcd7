/*
 * Holds app-wide static state and drives startup and the switches between foreground and
 * background. init wires up the listeners, loads local data, migrates stored preferences when the
 * version code rises, creates a local device if none is stored and reports the initial user
 * properties once. An activity counter in the lifecycle tracker detects entry into the foreground,
 * which starts the API, checks server metadata for updates, lists and assets, and syncs the
 * device. Leaving the foreground stops the API and writes the local stores.
 */
package de.calbezo.core.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import de.calbezo.core.api.dao.ChatManager;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.dao.FilterDao;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.feed.UserPropertyTracker;
import de.calbezo.core.api.model.AppConfig2;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.push.PushNotifier;
import de.calbezo.core.api.request2.GetFontRequest;
import de.calbezo.core.api.request2.GetMapResourceRequest;
import de.calbezo.core.api.request2.GetMetaDataRequest;
import de.calbezo.core.api.request2.GetResourceRequest;
import de.calbezo.core.api.request2.TrackMcomInstallationRequest;
import de.calbezo.core.api.response.StatusResponse;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.FileStore;
import de.calbezo.core.base.NotificationSettings;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.TrackingEvent;

import java.io.File;
import java.io.IOException;

import retrofit.client.Response;

/**
 * Used for a central, app-wide state treatment.
 */
public final class AppBootstrap {
	public static final String MAPS_API_FILE = "maps_api.js";
	/**
	 * 10,000 ms, that is 10 seconds.
	 */
	public static final int TIMEOUT_SHORT_MS = 10000;
	/**
	 * 2 * 60000 = 120,000 ms, that is two minutes.
	 */
	public static final int TIMEOUT_LONG_MS = 2 * 60000;
	public static final int NO_VALUE = -1;

	private static final String ICON_FONT_FILE = "icon_font.ttf";
	private static final String ITEM_MANAGER_FILE = "item_manager.dat";
	private static final String CHAT_DATA_STORE_FILE = "chat_data_store.dat";
	/**
	 * Set by init; notifyDataRefreshed and reportError check it for null before use.
	 */
	private static AppUpdateListener listener;
	/**
	 * Number of activities started but not yet stopped; a change from 0 to 1 marks entry into the
	 * foreground and a change from 1 to 0 marks entry into the background.
	 */
	private static int activityCount;

	/**
	 * Needs to be called once in application start.
	 */
	public static void init(Application app, AppUpdateListener listener, UserSession.SessionListener sessionListener, ChatManager.ChatListener chatListener, PushNotifier.RetryHandler retryHandler, PushNotifier.ContentIntentFactory contentIntentFactory, PushNotifier.DismissIntentFactory dismissIntentFactory) {
		// prepare static data
		activityCount = 0;
		AppBootstrap.listener = listener;
		// From here on every activity start and stop updates activityCount; foreground work such
		// as Api.init and the update check runs only through these callbacks.
		app.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
		UserSession.setListener(sessionListener);
		ChatManager.setListener(chatListener);
		// load local state
		DealRepository.load();
		PushNotifier.initialize(retryHandler, contentIntentFactory, dismissIntentFactory);
		// The server fetch happens only when a device is already stored; a missing device is
		// created later by registerDevice inside migrateAppVersion.
		if (FilterDao.hasDevice()) FilterDao.fetchDevice(app, false, null);
		// Order matters: migration can reset the initial-properties flag and create a missing
		// device, and sendInitialUserProperties reads both.
		migrateAppVersion(app);
		trackInstallation(app);
		sendInitialUserProperties();
	}

	/**
	 * Runs on every start, but the block below runs only when the stored version code is lower
	 * than the installed one; registerDevice at the end runs either way.
	 */
	private static void migrateAppVersion(Context context) {
		// Migrate the app state when the version code has increased.
		final int preMigrationVersion = Prefs.getInt(AppResourceIds.StringRes.key_app_version_code),
			postMigrationVersion = AppInfo.getVersionCode(context);
		if (postMigrationVersion > preMigrationVersion) {
			Prefs.putInt(AppResourceIds.StringRes.key_app_version_code, postMigrationVersion);
			// A stored version above zero means an earlier install existed, so only upgrades, not
			// first starts, set the update-message flag that checkForUpdates later reads.
			if (preMigrationVersion > 0) Prefs.putBoolean(AppResourceIds.StringRes.key_app_show_update_message, true);
			// Every upgrade clears the push-disabled preference.
			Prefs.remove(AppResourceIds.StringRes.key_push_disabled);
			if (AppVariant.is(AppVariant.CHINA_GADGETS) && preMigrationVersion < 35400) {
				Prefs.remove(AppResourceIds.StringRes.key_deals_category); // remove old deals category keys
				Prefs.remove(AppResourceIds.StringRes.key_user_deals_category);
			}
			if (AppVariant.is(AppVariant.DEAL_DOCTOR)) {
				// Only the first matching branch runs. For example a stored 50200 fails the first
				// two tests and takes the third, which removes the two feed preferences and clears
				// the pushed posts; a stored 49000 takes only the first branch, so those two
				// preferences stay.
				if (preMigrationVersion < 50000) {
					DealRepository.clearPushNewPosts();
				} else if (preMigrationVersion == 50000 && AppInfo.getVersionName(context).contains("mcom")) {
					Prefs.putInt(AppResourceIds.StringRes.key_push_new_posts, DealRepository.getPushNewPostIds().size());
				} else if (preMigrationVersion < 50400) {
					Prefs.remove(AppResourceIds.StringRes.key_feed_editors_choice_enabled);
					Prefs.remove(AppResourceIds.StringRes.key_app_learned_filter);
					DealRepository.clearPushNewPosts();
				} else if (preMigrationVersion < 51000) {
					DealRepository.clearPushNewPosts();
				} else if (preMigrationVersion < 51100) {
					TrackingEvent.setUserProperty("settings_list_layout", Prefs.isGridEnabled() ? "grid" : "list");
				}
			}
			if (AppVariant.is(AppVariant.MY_TOP_DEALS) && preMigrationVersion < 54000) {
				DealRepository.clearPushNewPosts();
			}
			// The blocks run one after another, so a country of "it" from before 345 becomes "gb"
			// here and then "ie" in the next block.
			if (AppVariant.is(AppVariant.HOLIDAY_GURU) && preMigrationVersion < 345) {
				if ("it".equals(Prefs.getString(AppResourceIds.StringRes.key_basic_country, "gb"))) {
					Prefs.putString(AppResourceIds.StringRes.key_basic_country, "gb");
				}
			}
			if (AppVariant.is(AppVariant.HOLIDAY_GURU) && preMigrationVersion < 346) {
				// The default "br" means an unset country also matches and becomes "es"; the two
				// later checks then read "es" and leave it unchanged.
				if ("br".equals(Prefs.getString(AppResourceIds.StringRes.key_basic_country, "br"))) {
					Prefs.putString(AppResourceIds.StringRes.key_basic_country, "es");
				}
				if ("gb".equals(Prefs.getString(AppResourceIds.StringRes.key_basic_country, "gb"))) {
					Prefs.putString(AppResourceIds.StringRes.key_basic_country, "ie");
				}
				if ("fr".equals(Prefs.getString(AppResourceIds.StringRes.key_basic_country, "fr"))) {
					Prefs.putString(AppResourceIds.StringRes.key_basic_country, "de");
				}
			}
			// remove old preference keys
			Prefs.remove("PREF_KEY_APP_LEARNED_DRAWER");
			Prefs.remove("KEY_FONT_SIZE");
			Prefs.remove("PREF_KEY_APP_LAST_PUSH");
			Prefs.remove("PREF_KEY_PUSH_INTERVAL");
			Prefs.remove("KEY_ANALYTICS_ADJUST");
			// re-check for first setting of user properties
			Prefs.putBoolean(AppResourceIds.StringRes.key_app_initial_user_properties_sent, false);
		}
		// This call sits outside the version check, so a device is created on any start where none
		// is stored, upgrade or not.
		registerDevice();
	}

	/**
	 * Runs until the sent flag is true, and migrateAppVersion clears that flag on each upgrade.
	 * The flag is set at the end even when no device is stored; in that case only the first three
	 * properties are sent.
	 */
	private static void sendInitialUserProperties() {
		if (AppVariant.useUserProperties() && !Prefs.getBoolean(AppResourceIds.StringRes.key_app_initial_user_properties_sent, false)) {
			TrackingEvent.clearUserId();
			TrackingEvent.setUserProperty("logged_in", UserSession.isLoggedIn());
			TrackingEvent.setUserProperty("settings_list_layout", Prefs.isGridEnabled() ? "grid" : "list");
			TrackingEvent.setUserProperty("show_expired_deals", Prefs.showExpired());
			Device device = FilterDao.getDevice();
			if (device != null) {
				TrackingEvent.setUserProperty("notifications_enabled", device.isPushEnabled());
				TrackingEvent.setUserProperty("notifications_dnd", device.getNightSleepEnabled());
				if (AppVariant.isFeedEnabled()) {
					// Each mode combines a feed preference with the matching device flag through
					// NotificationSettings.getNotificationState; PostTypes supplies the defaults
					// for both.
					boolean feedKeywords = Prefs.getBoolean(AppResourceIds.StringRes.key_feed_keywords_enabled, PostTypes.isFeedEditorsChoiceEnabled(AppResourceIds.StringRes.key_feed_keywords_enabled));
					boolean deviceKeywords = device.getSettingFlag("keyword_filter_enabled", PostTypes.isManualPushEnabled("keyword_filter_enabled"));
					// A null keyword list counts as 0.
					int countKeywords = device.getKeywords() != null ? device.getKeywords().size() : 0;
					TrackingEvent.setUserProperty("myfeed_keyword_mode", NotificationSettings.getNotificationState(feedKeywords, deviceKeywords));
					TrackingEvent.setUserProperty("myfeed_keyword_count", countKeywords);
					boolean feedEditor = Prefs.getBoolean(AppResourceIds.StringRes.key_feed_editors_choice_enabled, PostTypes.isFeedEditorsChoiceEnabled(AppResourceIds.StringRes.key_feed_editors_choice_enabled));
					boolean deviceManual = device.getSettingFlag("manual_push_enabled", PostTypes.isManualPushEnabled("manual_push_enabled"));
					TrackingEvent.setUserProperty("myfeed_editorchoice_mode", NotificationSettings.getNotificationState(feedEditor, deviceManual));
					boolean feedCategory = Prefs.getBoolean(AppResourceIds.StringRes.key_feed_categories_enabled, PostTypes.isFeedEditorsChoiceEnabled(AppResourceIds.StringRes.key_feed_categories_enabled));
					boolean deviceTerm = device.getSettingFlag("term_filter_enabled", PostTypes.isManualPushEnabled("term_filter_enabled"));
					TrackingEvent.setUserProperty("myfeed_category_mode", NotificationSettings.getNotificationState(feedCategory, deviceTerm));
				}
			}
			Prefs.putBoolean(AppResourceIds.StringRes.key_app_initial_user_properties_sent, true);
		}
	}

	/**
	 * Creates a device only when none is stored; the token-registered preference is removed first
	 * so it cannot carry over to the new device.
	 */
	private static void registerDevice() {
		// create and store a local device if none is stored yet
		if (FilterDao.getDevice() == null) {
			Prefs.remove(AppResourceIds.StringRes.key_push_token_registered);
			Device device = new Device(null);
			device.setPushEnabled(PushNotifier.isPushEnabled());
			if (AppVariant.isFeedEnabled()) {
				device.putSettingFlag("manual_push_enabled", PostTypes.isManualPushEnabled("manual_push_enabled"));
				device.putSettingFlag("term_filter_enabled", PostTypes.isManualPushEnabled("term_filter_enabled"));
				// Only DEAL_DOCTOR copies the locally stored category, user-deal-category and
				// push-tag ids into the device; each id string must parse as a long, or parseLong
				// throws NumberFormatException.
				if (AppVariant.is(AppVariant.DEAL_DOCTOR)) {
					device.putSettingFlag("keyword_filter_enabled", PostTypes.isManualPushEnabled("keyword_filter_enabled"));
					// copy the stored term ids to the device
					for (String taxonomy : new String[]{
						"category",
						"userdealcat"
					}) {
						for (String id : FilterDao.getCategoryIds(taxonomy)) {
							device.toggleTerm(Long.parseLong(id), taxonomy);
						}
					}
					for (String id : FilterDao.getPushTagIds()) {
						device.toggleTerm(Long.parseLong(id), "post_tag");
					}
				}
			}
			FilterDao.saveDevice(device);
		}
	}

	/**
	 * Updates the tracked user, preferring the id of the logged-in user.
	 */
	public static void setTrackedUser() {
		long id = UserSession.getUserId();
		// A positive user id comes first, then the email if it is not null, and the username last.
		if (id > 0) {
			TrackingEvent.setTrackedUserId(String.valueOf(id));
		} else {
			String email = UserSession.getEmail();
			if (email != null) {
				TrackingEvent.setTrackedUserId(email);
			} else {
				TrackingEvent.setTrackedUserId(UserSession.getUsername());
			}
		}
	}

	/**
	 * Runs until the tracking flag is set. Only DEAL_DOCTOR builds with "mcom" in the version name
	 * send a request; every other build sets the flag at once.
	 */
	private static void trackInstallation(Context context) {
		if (!Prefs.getBoolean(AppResourceIds.StringRes.key_app_installation_tracking, false)) {
			final TrackMcomInstallationRequest trackMcomInstallationRequest;
			if (AppInfo.getVersionName(context).contains("mcom") && AppVariant.is(AppVariant.DEAL_DOCTOR)) {
				trackMcomInstallationRequest = new TrackMcomInstallationRequest(AppInfo.getVersionCode(context));
			} else {
				trackMcomInstallationRequest = null;
			}
			if (trackMcomInstallationRequest != null) {
				Api.execute(trackMcomInstallationRequest, new ApiRequestListener<StatusResponse>() {
					@Override
					public void onSuccess(StatusResponse result) {
						// The flag is set only for an "ok" status in any letter case, so a failed
						// or rejected request is tried again on a later start.
						if (result.getStatus() != null && "ok".equalsIgnoreCase(result.getStatus()))
							Prefs.putBoolean(AppResourceIds.StringRes.key_app_installation_tracking, true);
					}
				});
			} else {
				Prefs.putBoolean(AppResourceIds.StringRes.key_app_installation_tracking, true);
			}
		}
	}

	/**
	 * Called when the app enters the background; both stores go to files named per country.
	 */
	public static void saveLocalData() {
		FileStore.writeObject(getItemManagerPath(), DealRepository.getStore());
		FileStore.writeObject(getChatDataStorePath(), ChatManager.getChatStore());
	}

	public static String getItemManagerPath() {
		// A country code of "de" gives "de_item_manager.dat", so each country keeps its own data
		// file.
		return CountryDao.getCountryCode() + '_' + ITEM_MANAGER_FILE;
	}

	public static String getChatDataStorePath() {
		return CountryDao.getCountryCode() + '_' + CHAT_DATA_STORE_FILE;
	}

	public static String getIconFontPath() {
		// Unlike the data files, the font path is absolute, under the FileStore base directory,
		// and is not per country.
		return FileStore.getBaseDirPath() + File.separator + ICON_FONT_FILE;
	}

	public static AppConfig2 getAppMetaData() {
		// Returns the metadata that checkForUpdates saved last.
		return Prefs.getObject(AppResourceIds.StringRes.key_app_meta_data, AppConfig2.class);
	}

	/**
	 * Runs each time the app enters the foreground.
	 */
	private static void checkForUpdates(final Context context) {
		// increment the start counter before requesting the meta data
		int count = Prefs.getInt(AppResourceIds.StringRes.key_app_update_start_count) + 1;
		Prefs.putInt(AppResourceIds.StringRes.key_app_update_start_count, count);
		Api.execute(new GetMetaDataRequest(), new ApiRequestListener<AppConfig2>() {
			@Override
			public void onSuccess(AppConfig2 result) {
				Prefs.putObject(AppResourceIds.StringRes.key_app_meta_data, result);
				// checking the due updates
				int currentVersion = AppInfo.getVersionCode(context);
				// A newer server version triggers onUpdateAvailable. Otherwise, if migration set
				// the show flag, onUpdateMessage receives the server message only when the
				// versions are equal, and null when the server reports an older version.
				if (result.getVersion() > currentVersion) {
					listener.onUpdateAvailable(context, result.getAndroidUpdateMessage());
				} else if (Prefs.getBoolean(AppResourceIds.StringRes.key_app_show_update_message, false)) {
					listener.onUpdateMessage(context, result.getVersion() == currentVersion ? result.getAndroidUpdateMessage() : null);
				}
				// Removed on every successful check, so the post-upgrade message is shown at most
				// once.
				Prefs.remove(AppResourceIds.StringRes.key_app_show_update_message);
				// The stored value is the local time of the last refresh, not the server's
				// modified time. A newer server time clears the API cache and all posts before
				// listeners are told the lists changed.
				if (result.getListsModifiedTime() > Prefs.getLong(AppResourceIds.StringRes.key_app_last_lists_update)) {
					Prefs.putLong(AppResourceIds.StringRes.key_app_last_lists_update, System.currentTimeMillis());
					Api.clearCache();
					DealRepository.clearAllPosts();
					listener.onListsUpdated();
				}
				if (result.getAssetsModifiedTime() > Prefs.getLong(AppResourceIds.StringRes.key_app_last_assets_update)) {
					Prefs.putLong(AppResourceIds.StringRes.key_app_last_assets_update, System.currentTimeMillis());
					// Head tags are saved under their own tag. Body tags starting with "js?" are
					// saved as MAPS_API_FILE, and the other body tags under their own tag.
					for (String tag : result.getHeadTags()) {
						Api.execute(new GetResourceRequest(tag), new AssetDownloadCallback(tag));
					}
					for (String tag : result.getBodyTags()) {
						if (tag.startsWith("js?")) {
							Api.execute(new GetMapResourceRequest(tag), new AssetDownloadCallback(MAPS_API_FILE));
						} else {
							Api.execute(new GetResourceRequest(tag), new AssetDownloadCallback(tag));
						}
					}
					if (AppVariant.is(AppVariant.HOLIDAY_GURU)) {
						// The font download overrides onSuccess so that the file is saved first
						// and onFontsLoaded is called after.
						Api.execute(new GetFontRequest(), new AssetDownloadCallback(ICON_FONT_FILE) {
							@Override
							public void onSuccess(Response result) {
								super.onSuccess(result);
								listener.onFontsLoaded();
							}
						});
					}
				}
				// update mapping of feed items to categories
				Prefs.putLong(AppResourceIds.StringRes.key_app_last_feed_categories_update, System.currentTimeMillis());
				// The feed category mapping is replaced on every successful check, whatever the
				// timestamps above say.
				DealRepository.setFeedCategoryMapping(result.getFeedMappings());
				// The category count is sent once. Its flag is set only when a device exists, so
				// without a device the count waits for a later check.
				if (AppVariant.useUserProperties() && AppVariant.isFeedEnabled() && !Prefs.getBoolean(AppResourceIds.StringRes.key_app_user_property_feed_category_count_set, false)) {
					Device device = FilterDao.getDevice();
					if (device != null) {
						TrackingEvent.setUserProperty("myfeed_category_count", UserPropertyTracker.countMatchingIds(device.getTerms(), DealRepository.getAllCategoryIds()));
						Prefs.putBoolean(AppResourceIds.StringRes.key_app_user_property_feed_category_count_set, true);
					}
				}
			}
		});
	}

	public static void notifyDataRefreshed() {
		// Does nothing until init has set a listener.
		if (listener != null) {
			listener.onDataRefreshed();
		}
	}

	public static void reportError(Throwable error) {
		if (listener != null) {
			listener.onError(error);
		}
	}

	/**
	 * Callback for app state changes like updates of assets or lists.
	 * Note that each may occur more than once during app lifetime.
	 */
	public interface AppUpdateListener {
		void onUpdateAvailable(Context context, String message);

		void onUpdateMessage(Context context, String message);

		void onListsUpdated();

		void onFontsLoaded();

		void onDataRefreshed();

		void onError(Throwable error);

		void onForeground(Context context);

		void onBackground(Context context);
	}

	/**
	 * Counts started activities across the whole app to detect the switch to foreground and to
	 * background.
	 */
	private static class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityStarted(Activity activity) {
			activityCount++;
			// No activities were active before, so we entered foreground.
			if (activityCount == 1) {
				if (listener != null) {
					listener.onForeground(activity);
				}
				Api.init(activity);
				checkForUpdates(activity);
				syncDevice(activity);
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			activityCount--;
			// No activities are active any more, so we entered background.
			if (activityCount == 0) {
				if (listener != null) {
					listener.onBackground(activity);
				}
				Api.stop();
				saveLocalData();
			}
		}

		/**
		 * Sends the stored device to the server and saves the returned device locally; a failure
		 * is only logged.
		 */
		private void syncDevice(Context context) {
			FilterDao.updateDevice(context, FilterDao.getDevice(), new FilterDao.DeviceCallback() {
				@Override
				public void onSuccess(Device result, boolean pushTokenRegistered) {
					FilterDao.saveDevice(result);
					AppLog.logDebug("Successfully updated device: " + result);
				}

				@Override
				public void onFailure(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
					AppLog.logException("Update of device on push server raised an error", spiceException);
				}
			});
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

	/**
	 * Saves a downloaded asset to a file named through AppConfig2.getFileName. Any write or
	 * request error removes the last-assets timestamp, so the next update check downloads every
	 * asset again.
	 */
	private static class AssetDownloadCallback extends ApiRequestListener<Response> {
		private final String file;

		AssetDownloadCallback(String shortTag) {
			file = shortTag;
		}

		@Override
		public void onSuccess(Response result) {
			saveToFile(result, AppConfig2.getFileName(file));
		}

		private void saveToFile(Response response, String file) {
			try {
				// An IOException from reading the body or writing the file is caught below.
				FileStore.writeStream(response.getBody().in(), file);
			} catch (IOException e) {
				AppLog.logException(e);
				// force a new asset download on the next update check
				Prefs.remove(AppResourceIds.StringRes.key_app_last_assets_update);
			}
		}

		@Override
		protected void onBeforeError(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
			// force a new asset download on the next update check
			Prefs.remove(AppResourceIds.StringRes.key_app_last_assets_update);
		}
	}
}
