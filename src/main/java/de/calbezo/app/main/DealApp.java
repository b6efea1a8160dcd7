/*
 * Sets up the app's shared state when the process starts and keeps the instance in a static field
 * for getInstance. onCreate runs in a fixed order. First come the variant, app info, countries and
 * tracking. Then AppBootstrap starts with the listeners and intent factories nested here, and
 * ActivityConfig gets the navigation setup plus variant-specific transitions and fonts. The nested
 * listeners turn login, chat and push events into ActivityEvents, and the factories build the
 * intents that push notifications open or send when dismissed.
 */
package de.calbezo.app.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.AppBootstrap;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.ChatManager;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.api.dao.FilterDao;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.push.NotificationDismissedReceiver;
import de.calbezo.core.api.push.PushNotifier;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.RelativeTime;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ActivityConfig;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.BaseActivity;
import de.calbezo.core.ui.util.FontManager;

public class DealApp extends Application {

	/*	WEBSITE PATH SEGMENTS	*/

	/**
	 * Alle Deals auf der Website
	 */
	public static final String PATH_DEALS_OVERVIEW = "/schnaeppchen-uebersicht";
	/**
	 * Bonus-Deals
	 */
	public static final String PATH_BONUS_DEALS = "/bonus-deals";
	/**
	 * Bonus-Deals mit Aufforderung zum Login
	 */
	public static final String PATH_BONUS_DEALS_LOGIN = "/bonus-deals/?login";
	/**
	 * Deals, die von Usern eingesendet wurden
	 */
	public static final String PATH_USER_DEALS = "/user-deals";
	/**
	 * Einsendung eines User-Deals im Web
	 */
	public static final String PATH_SUBMISSION = "/einsendung";
	/**
	 * Seite mit kostenlosen Angeboten
	 */
	public static final String PATH_FREE_STUFF = "/kostenloses";
	/**
	 * Beratung zu Angeboten
	 */
	public static final String PATH_ADVICE = "/beratung";
	/**
	 * Magazinartikel
	 */
	public static final String PATH_MAGAZINE = "/magazin";
	/**
	 * Newsletter
	  */
	public static final String PATH_NEWSLETTER = "/schnaeppchen-newsletter";
	public static final String PATH_LOGIN = "/login";
	public static final String PATH_REGISTER = "/register";
	/**
	 * Dashboard
	 */
	public static final String PATH_USER_OVERVIEW = "/user-uebersicht/?";
	public static final String PATH_APP_USER_OVERVIEW = "/app-user-uebersicht/?";
	public static final String PATH_APP_USER_TYPE = "/app-user-uebersicht/?type";


	public static final String SEGMENT_ADVICE = "beratung";
	public static final String SEGMENT_MAGAZINE = "magazin";

	public static final String SEGMENT_BOOKING = "booking";
	public static final String SEGMENT_MYFEED = "myfeed";

	public static final String SEGMENT_DEALS = "deals";
	public static final String SEGMENT_TOP_DEALS = "topdeals";
	public static final String SEGMENT_USER_DEALS = "userdeals";
	public static final String SEGMENT_FREE_STUFF = "kostenloses";



    /**
     * Assigned in the constructor, so getInstance returns null only before Android has created the
     * application.
     */
    private static DealApp instance;

    public static Context getInstance() {
        return instance;
    }

    public DealApp() {
    	instance = this;
	}

	/**
	 * Does nothing unless the activity is resumed. Otherwise it opens a chooser for a mailto
	 * intent to the given address. The body carries the device info, the stored push token and the
	 * filter device id between divider lines.
	 */
	public static void sendFeedbackEmail(final String address, BaseActivity activity) {

		if(!activity.isResumed()) {
			return;
		}

		TrackingEvent.APP_CONTACT.track();

		String deviceInfo = AppInfo.deviceInfo(activity);
		String fcmToken = Prefs.getString(R.string.key_push_token);
		String deviceId = FilterDao.getDeviceId();

		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));

		emailIntent
				.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.contact_subject, activity.getString(R.string.app_name)))
				.putExtra(Intent.EXTRA_TEXT, "\n\n------------------------------\n\nDevice info:\n" + deviceInfo + "\nFCM Token: " + fcmToken + "\nDevice ID: " + deviceId + "\n\n------------------------------\n\n")
		;
		// E-Mail absenden
		activity.startActivity(
				Intent.createChooser(
						emailIntent,
						activity.getString(R.string.contact_title, activity.getString(R.string.app_name))
				)
		);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Unterstützungsbibliothek mit dem Basiskontext initialisieren
		androidx.multidex.MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		// AppVariant.setup runs first because the later steps here, such as the grid flag, user
		// properties and transitions, branch on the variant.
		super.onCreate();

		// App-Variante ermitteln
		AppVariant.setup(this);

		// App-Infos initialisieren
		AppInfo.init(this, Api.gsonBuilder.create(), null);

		// Länderdaten laden
		CountryDao.loadCountries(this);

		// Holiday.guru ohne Listen starten
		if(AppVariant.is(AppVariant.HOLIDAY_GURU) && !Prefs.getBoolean(R.string.key_basic_grid, false)) {
			// For HOLIDAY_GURU the flag is written whenever it is not already true, so it reads
			// true after every start.
			Prefs.putBoolean(R.string.key_basic_grid, true);
		}

		// Tracking initialisieren
		TrackingEvent.setupTracking(this, CountryDao.getCountryCode());
		TrackingEvent.toggleUserProperties(AppVariant.useUserProperties());

		// Vorlaufanfragen ausführen
		AppBootstrap.init(this,
				new AppEventCallbacks(),
				new LoginStateListener(),
				new ChatMessageListener(),
				new PushDisabledListener(),
				new MainIntentFactory(),
				new NotificationIntentFactory()
		);

		// Navigationstruktur für App setzen
		ActivityConfig.cacheDurationProvider = new LongValueProvider();
		ActivityConfig.menuItemMapper = new MenuItemMapper();
		ActivityConfig.callbacks = new DrawerHeaderController();

		ActivityConfig.fragmentFactories = Screen.values();
		ActivityConfig.navItems = DrawerItem.values();
		ActivityConfig.detailActivityClass = MainActivity.class;

		if(AppVariant.is(AppVariant.MY_TOP_DEALS)) {
			ActivityConfig.selectedIndex = R.style.title;
		}

		if(AppVariant.is(AppVariant.HOLIDAY_GURU)) {
			// Holiday.guru nutzt Transitions
			ActivityConfig.transitionsEnabled = true;

			FontManager.init(this,
					// Standardfonts
					"OpenSans-Regular.ttf",
					"Asap-Regular.ttf", "Asap-Italic.ttf", "Asap-Bold.ttf", "Asap-BoldItalic.ttf",
					"Asap-Italic.ttf",
					"Asap-Bold.ttf",
					// Fontzuweisungen
					"OpenSans-Regular.ttf", "OpenSans-Bold.ttf",
					"font.css"
			);
		}
		else {
			RelativeTime.enableTimeSuffix();
		}

		// This runs last, so for MEIN_BABY_123 transitions stay off whatever was set above.
		if(AppVariant.is(AppVariant.MEIN_BABY_123)) {
			ActivityConfig.transitionsEnabled = false;
		}
	}

	/**
	 * Forwards session changes to every active activity as LOGIN or LOGOUT events with no extras.
	 */
	private static class LoginStateListener implements UserSession.SessionListener {

		@Override
		public void onLogin() {
			ActivityEvent.LOGIN.postToActiveActivities(null, null);
		}

		@Override
		public void onLogout() {
			ActivityEvent.LOGOUT.postToActiveActivities(null, null);
		}
	}

	/**
	 * Each chat callback posts its own event to the active activities. The unread count travels as
	 * the "index" extra built by createIndexIntent.
	 */
	private static class ChatMessageListener implements ChatManager.ChatListener {

		@Override
		public void onNewMessages(int unreadCount) {
			ActivityEvent.NEW_CHAT_MESSAGES.postToActiveActivities(null, createIndexIntent(unreadCount));
		}

		@Override
		public void onNoNewMessages(int unreadCount) {
			ActivityEvent.UNCHANGED_CHAT_MESSAGES.postToActiveActivities(null, createIndexIntent(unreadCount));
		}

		@Override
		public void onUnreadChanged(int unreadCount) {
			ActivityEvent.DELETED_CHAT_MESSAGES.postToActiveActivities(null, createIndexIntent(unreadCount));
		}

		private static Intent createIndexIntent(int unreadCount) {
			return new Intent().putExtra("index", unreadCount);
		}
	}

	private static class PushDisabledListener implements PushNotifier.RetryHandler {

		@Override
		public void retry() {
			ActivityEvent.PUSH_DISABLED.postToCurrentActivity();
		}
	}

	/**
	 * Both intents open MainActivity with CLEAR_TOP and SINGLE_TOP. A MainActivity already in the
	 * task is therefore reused and gets the intent through onNewIntent instead of a new copy being
	 * stacked. The post intent carries the item id, text and push id as extras; the URL intent
	 * carries no extras and ignores the message.
	 */
	private static class MainIntentFactory implements PushNotifier.ContentIntentFactory {

		@Override
		public Intent createIntentForPost(Context context, long itemId, String text, String pushId) {
			return new Intent(context, MainActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
					.putExtra("item", itemId)
					.putExtra("text", text)
					.putExtra("push_id", pushId);
		}

		@Override
		public Intent createIntentForUrl(Context context, String message) {
			return new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
	}

	/**
	 * Dismiss intents go to NotificationDismissedReceiver, and the per-id version adds the id
	 * under "item".
	 */
	private static class NotificationIntentFactory implements PushNotifier.DismissIntentFactory {

		@Override
		public Intent createIntent(Context context) {
			return new Intent(context, NotificationDismissedReceiver.class);
		}

		@Override
		public Intent createIntentForId(Context context, long itemId) {
			return new Intent(context, NotificationDismissedReceiver.class).putExtra("item", itemId);
		}
	}
}
