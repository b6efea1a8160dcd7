/*
 * Holds process-wide Android state in static fields and offers helpers built on it: locale,
 * version and device strings, screen and system bar sizes, colors and drawables. init must run
 * first from the Application. It records the device id and package name, stores the Resources,
 * starts the logging, preferences and file modules, registers a lifecycle tracker and stores the
 * Gson instance. The tracker keeps the stored Resources current as activities move through their
 * lifecycle. It also counts started activities to report session start, screen changes and session
 * end. Many helpers read the stored Resources, so they fail if called before init.
 */
package de.calbezo.core.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.text.Collator;
import java.util.Locale;

/**
 * Important methods shared by modules
 */
public final class AppInfo
{
	/** Default sort order for strings */
	public static final Collator collator = Collator.getInstance();
	/**
	 * Written only by setResources, which init and the lifecycle tracker call, so it follows the
	 * latest activity or application context; it stays null until the first such call.
	 */
	private static Resources resources;
	private static String packageName;
	private static String androidId;
	/**
	 * Number of activities started and not yet stopped, reset to zero by init; its moves between 0
	 * and 1 mark session start and session end.
	 */
	private static int activityCount;
	/**
	 * Assigned at the very end of init, after the other modules are initialised, so code run by
	 * AppLog.init, Prefs or FileStore.init during the first init sees getGson() return null.
	 */
	private static com.google.gson.Gson gson;
	/**
	 * Returned by userAgent whenever no context or no usable version info is available.
	 */
	public static final String defaultAgent = "CalbeZo-App-android";

	public static String getAndroidId()
		{ return androidId; }

	public static String getPackageName()
		{ return packageName; }

	public static Resources getResources()
		{ return resources; }

	public static com.google.gson.Gson getGson()
		{ return gson; }

	/**
	 * Must run once from the Application before anything reads getResources() or getGson().
	 * Resources are set before the other modules start, so getResources() is already non-null by
	 * then.
	 */
	@SuppressLint("HardwareIds")
	public static void init(final Application application, com.google.gson.Gson gson, final Prefs.PrefNamesProvider prefsNamesProvider)
	{
		activityCount = 0;
		// Read once here and then only served by getAndroidId; the HardwareIds lint warning for
		// this read is suppressed on the method.
		androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
		packageName = application.getPackageName();

		setResources(application);

		AppLog.init(application);
		Prefs.setNamesProvider(prefsNamesProvider);
		Prefs.registerAll(application);
		FileStore.init(application);

		// Registered after resources and modules are set up; from then on the tracker maintains
		// resources and activityCount for every activity event.
		application.registerActivityLifecycleCallbacks(new ActivityTracker());

		// A null Gson is replaced with a new instance, so getGson() is non-null after init.
		if(gson == null)
			gson = new com.google.gson.Gson();
		// The parameter shadows the field, so the field has to be named through the class here.
		AppInfo.gson = gson;
	}

	public static Locale getLocale()
	{
		// API 24 added a locale list whose first entry is the primary locale; older versions only
		// have the single deprecated locale field.
		if(Build.VERSION.SDK_INT >= 24)
			return getResources().getConfiguration().getLocales().get(0);
		else
			return getResources().getConfiguration().locale;
	}

	public static String deviceInfo(final Context context)
	{
		return "App: "                 + getAppPackage(context) +
			   "\nApp-Version: "      + getVersionCode(context) +
			   "\nLocale "            + getLocale() +
			   "\n\nAndroid Release: " + Build.VERSION.RELEASE + " (Incremental:" + Build.VERSION.INCREMENTAL + ", Codename: " + Build.VERSION.CODENAME + ")" +
			   "\nSDK Version: "     + Build.VERSION.SDK_INT +
			   "\n\nDevice: "          + Build.DEVICE +
			   "\nModel: "           + Build.MODEL;
   }

	public static String userAgent(final Context context)
	{
		// The detailed agent is built only when a context is given and both version lookups
		// succeed; getVersionCode signals failure with 0 and getVersionName with the text unknown.
		// Example: package x.y, version name 2.1, build 21 gives x.y/2.1 (build: 21; locale:
		// de_DE; android: ...; device model: ...).
		if(context != null)
		{
			final int appVersion = AppInfo.getVersionCode(context.getApplicationContext());
			final String appVersionName = AppInfo.getVersionName(context.getApplicationContext());
			if(appVersion > 0 && !TextUtils.equals(appVersionName, "unknown"))
				return AppInfo.getAppPackage(context.getApplicationContext()) + "/" +
					   appVersionName + //info for human user
					   " (build: " + appVersion +
					   "; locale: " + AppInfo.getLocale() +
					   "; android: " + Build.VERSION.RELEASE +
					   "; device model: " + Build.MODEL + ")";
		}
		return AppInfo.defaultAgent;
	}

	public static String getAppPackage(final Context c)
		{ return c.getPackageName(); }

	public static int getVersionCode(final Context context)
    {
		// Looks up the package name recorded by init rather than the given context's own, so init
		// must have run; a missing package is logged and yields 0.
		try
			{ return context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode; }
		catch(PackageManager.NameNotFoundException e)
			{ AppLog.logException(e); }
		return 0;
    }

	public static String getVersionName(final Context context)
	{
		try
			{ return context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName; }
		catch(PackageManager.NameNotFoundException e)
			{ AppLog.logException("Unknown app version name", e); }
		return "unknown";
    }

	public static float getScreenRatio()
	{
		float width  = getResources().getDisplayMetrics().widthPixels;
		float height = getResources().getDisplayMetrics().heightPixels;
		// Long side over short side, so the result is at least 1 in either orientation: 1080 by
		// 2340 pixels gives 2340 / 1080 = 2.1666. A zero side gives Infinity or NaN from float
		// division, not an exception.
		return Math.max(width, height) / Math.min(width, height);
	}

	public static void hideKeyboard(final Activity activity)
	{
		if(activity != null && activity.getWindow() != null && activity.getWindow().getCurrentFocus() != null)
		{
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					activity.getWindow().getCurrentFocus().getWindowToken(),
					0);
		}
    }

	public static int getStatusBarHeight()
	{
		// Below API 21 no status bar height is reported; otherwise the system dimension is used,
		// or 24 dp converted to pixels.
		if(Build.VERSION.SDK_INT < 21)
			return 0;
		return getDimenPixels("status_bar_height", 24); //constant fallback is 24 dp
	}

	/**
	 * Check if there is navigation bar. If yes, returns its height in real pixels.
	 *
	 * @return height in pixels
	 */
	public static int getNavigationBarHeight(final Context context)
	{
		if(Build.VERSION.SDK_INT < 21)
			return 0;

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		// getRealMetrics gives the full display size and getMetrics the size left to the app. One
		// DisplayMetrics object can be reused because each pair of values is copied out before the
		// next call overwrites it.
		display.getRealMetrics(metrics);
		int realHeight = metrics.heightPixels;
		int realWidth = metrics.widthPixels;
		display.getMetrics(metrics);
		int displayHeight = metrics.heightPixels;
		int displayWidth = metrics.widthPixels;

		//has navigation bar at the bottom or navigation bar at the right
		if(realWidth - displayWidth > 0 || realHeight - displayHeight > 0)
			//constant fallback is 56 dp
			return getDimenPixels("navigation_bar_height", 56);
		// Any shrink in either dimension counts as a bar. For example, real 1080x2400 against
		// 1080x2280 returns the system navigation bar height, not the 120 pixel difference. Only
		// equal sizes in both dimensions reach this line.
		return 0;
	}

	public static int getDimenPixels(final String dimens, final int constantDP)
	{
		// getIdentifier returns 0 when the system has no dimension of that name; the fallback
		// multiplies constantDP by the screen density and truncates, so 24 dp at density 2.75
		// gives 66 pixels.
		int statusBarHeightId = getResources().getIdentifier(dimens, "dimen", "android");
		return statusBarHeightId > 0
			   ? getResources().getDimensionPixelSize(statusBarHeightId)
			   : (int)(constantDP * getResources().getDisplayMetrics().density);
	}

	public static int getColor(final int resId)
		{ return ResourcesCompat.getColor(getResources(), resId, null); }

	public static String getHexColor(final int resId)
		{ return formatHexColor(getColor(resId)); }

	/**
	 * Drops the alpha byte and pads to six hex digits: 0x80FF8800 gives #FF8800, and 0xFF0000FF
	 * gives #0000FF.
	 */
	public static String formatHexColor(final int color)
		{ return String.format("#%06X", (0xFFFFFF & color)); }

	/**
	 * Gets any drawable for the given resourceId, also for vectorDrawables
	 */
	public static Drawable getDrawable(final int resourceId, final Resources.Theme theme)
	{
		// The vector loader is tried first. A NotFoundException from it is only logged at debug
		// level, and whenever it yields no drawable the regular ResourcesCompat loader runs with
		// the same theme.
		Drawable drawable = null;
		try
			{ drawable = VectorDrawableCompat.create(getResources(), resourceId, theme); }
		catch (Resources.NotFoundException e)
			{ AppLog.logDebug(e); }

		if(drawable == null)
			drawable = ResourcesCompat.getDrawable(getResources(), resourceId, theme);

		return drawable;
	}

	/**
	 * Android procedure: call this in Activities in order to update resources...
	 */
	public static void updateResources(final Context context)
		{ setResources(context.getApplicationContext()); }

	public static void setResources(final Context context)
	{
		// Ignores a null context or null Resources and skips the write when the same Resources
		// object is already stored.
		if(context != null && context.getResources() != null && resources != context.getResources())
			resources = context.getResources();
	}

	private static class ActivityTracker implements Application.ActivityLifecycleCallbacks
	{
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState)
		{
			setResources(activity);
			Prefs.registerAll(activity);
		}

		@Override
		public void onActivityStarted(Activity activity)
		{
			setResources(activity);
			// When one activity launches another, the new one is started before the old one is
			// stopped, so the count stays above zero across screen changes. Example: A starts (1,
			// session start), B starts (2, screen), A stops (1), B stops (0, session end).
			activityCount++;
			if(activityCount == 1)
				TrackingEvent.trackSessionStart(activity.getClass().getName());
			else
				TrackingEvent.trackScreen(activity.getClass().getName());
		}

		@Override
		public void onActivityResumed(Activity activity)
			{ setResources(activity); }

		/**
		 * Unlike the other callbacks, pausing stores the application context's Resources rather
		 * than the activity's.
		 */
		@Override
		public void onActivityPaused(Activity activity)
			{ updateResources(activity); }

		@Override
		public void onActivityStopped(Activity activity)
		{
			// Stopping changes only the count; the stored Resources are left as they are.
			activityCount--;
			if(activityCount == 0)
				TrackingEvent.trackSessionEnd();
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState)
		{ }

		@Override
		public void onActivityDestroyed(Activity activity)
		{ }
	}

}
