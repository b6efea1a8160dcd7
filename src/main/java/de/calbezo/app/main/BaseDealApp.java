/*
 * Sets up the application process at startup and offers a contact-mail helper. onCreate
 * initializes App, AppInfo and ApiEndpoints and starts tracking with the endpoint's key. It then
 * fills the static Config fields the UI layer reads: resolvers, drawer strategy, screen and
 * drawer-item lists, the detail activity and variant-specific settings. The constructor stores the
 * object in a static field that getAppContext returns as a Context. sendContactEmail builds a
 * diagnostics body and hands it to sendEmail, which opens a mail app only if one can handle the
 * intent.
 */
package de.calbezo.app.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.michaelflisar.gdprdialog.c_2;

import d.o.a;

import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ApiEndpoints;
import de.calbezo.core.api.dao.DeviceIds;
import de.calbezo.core.api.di.AppController;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.Config;
import de.calbezo.core.ui.base.ToolbarActivity;

import res.app.values.ColorRes;
import res.app.values.StringRes;

import java.util.Date;

public class BaseDealApp extends AppController {

	public static final String TOP_DEALS = "topdeals";
	public static final String USER_DEALS = "userdeals";
	public static final String FREE_DEALS = "kostenloses";
	public static final String REGISTRATION_FROM_AD = "registrationfromad";
	public static final String LOGIN_FROM_AD = "loginfromad";

	/**
	 * Path strings each begin with a slash; the user-overview ones end in a query marker or a
	 * query key.
	 */
	public static final String DEALS_OVERVIEW_PATH = "/schnaeppchen-uebersicht";
	public static final String BONUS_DEALS_PATH = "/bonus-deals";
	public static final String BONUS_DEALS_LOGIN_PATH = "/bonus-deals/?login";
	public static final String USER_DEALS_PATH = "/user-deals";
	public static final String SUBMISSION_PATH = "/einsendung";
	public static final String FREE_PATH = "/kostenloses";
	public static final String ADVICE_PATH = "/beratung";
	public static final String MAGAZINE_PATH = "/magazin";
	public static final String NEWSLETTER_PATH = "/schnaeppchen-newsletter";
	public static final String LOGIN_PATH = "/login";
	public static final String REGISTER_PATH = "/register";
	public static final String USER_OVERVIEW_PATH = "/user-uebersicht/?";
	public static final String APP_USER_OVERVIEW_PATH = "/app-user-uebersicht/?";
	public static final String APP_USER_OVERVIEW_TYPE_PATH = "/app-user-uebersicht/?type";

	public static final String ADVICE_KEY = "beratung";
	public static final String MAGAZINE_KEY = "magazin";
	public static final String MY_FEED_KEY = "myfeed";
	public static final String DEALS_KEY = "deals";

	/**
	 * Set by the constructor, so it stays null until the application object has been constructed.
	 */
	private static BaseDealApp instance;

	public BaseDealApp() {
		instance = this;
	}

	/**
	 * ACTION_SENDTO with a bare mailto: URI matches only mail clients; if resolveActivity finds
	 * none, the method returns without starting anything or telling the user.
	 */
	private static void sendEmail(Context context, String[] emailAdresses, String subject, String message) {
		Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
		mailIntent.setData(Uri.parse("mailto:"));
		mailIntent.putExtra(Intent.EXTRA_EMAIL, emailAdresses)
			.putExtra(Intent.EXTRA_SUBJECT, subject)
			.putExtra(Intent.EXTRA_TEXT, message);
		if (mailIntent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(mailIntent);
		}
	}

	public static Context getAppContext() {
		return instance;
	}

	public static void sendContactEmail(String contactEmail, ToolbarActivity activity) {
		// Skips everything, tracking included, when the activity is not resumed.
		if (!activity.isResumed()) return;

		Action.APP_CONTACT.track();
		StringBuilder builder = new StringBuilder();
		// Body begins with two empty lines and a dashed separator, then lists device info, consent
		// details, login state, the stored token and the device ID; the format's %d requires the
		// third consent value to be integral, or String.format throws.
		builder.append("\n")
			.append("\n------------------------------\n\n")
			.append("Device info:")
			.append("\n")
			.append(AppInfo.deviceInfo(activity))
			.append("\n")
			.append("\n")
			.append(String.format("Einwilligung: %s \n Seit: %s \n In Version: %d", c_2.e().d().a().name(), DateFormatter.Format.DATE_TIME.format(new Date(c_2.e().d().b())), c_2.e().d().d()))
			.append("\n")
			.append("Eingeloggter User: ")
			.append(AccountManager.isLoggedIn() ? "Ja" : "Nein")
			.append("\n")
			.append("\n")
			.append("FCM Token: ")
			.append(Preferences.getString(StringRes.X5))
			.append("\n")
			.append("\n")
			.append("Device ID: ")
			.append(DeviceIds.getDeviceId())
			.append("\n")
			.append("\n------------------------------\n\n");

		// Subject comes from a format string resource that takes another string resource as its
		// argument.
		String subject = activity.getString(StringRes.m2,
			activity.getString(StringRes.j1));

		sendEmail(activity, new String[]{contactEmail}, subject, builder.toString());
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after super.attachBaseContext, so the base context is already attached when a.l
		// receives this.
		a.l(this);
	}

	@Override
	public void onCreate() {
		// App, AppInfo and ApiEndpoints are initialized before super.onCreate; tracking setup
		// comes after ApiEndpoints.init because it uses ApiEndpoints.getTrackingKey().
		App.setup(this);
		AppInfo.init(this, null);
		ApiEndpoints.init(this);
		super.onCreate();
		Action.setupTracking(this, ApiEndpoints.getTrackingKey());
		Action.toggleUserProperties(App.useUserProperties());

		// Each Config field is static, so these assignments apply process-wide; the two variant
		// checks override the theme and the dual-pane setting only for their App.
		Config.cacheResolver = new CacheResolver();
		Config.drawerItemResolver = new DrawerItemResolver();
		Config.drawerStrategy = new DrawerStrategy();
		Config.screens = Screen.values();
		Config.drawerItems = DrawerItem.values();
		Config.detailActivityClass = MainActivity.class;
		if (App.is(App.MY_TOP_DEALS)) Config.themeResId = ColorRes.y3;
		DateFormatter.setup();
		if (App.is(App.MEIN_BABY_123)) Config.dualPane = false;
	}
}
