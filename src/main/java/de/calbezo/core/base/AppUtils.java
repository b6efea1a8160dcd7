/*
 * Static helpers used across the app: network checks built on getActiveNetworkInfo, intent
 * launchers for the store, Facebook, URLs and sharing that go through parseUri and openUrl, an MD5
 * hex digest, HTML-to-Spanned conversion chosen by API level, WebView setup and stream reading.
 * The class keeps no fields besides constants, so each method depends only on its arguments, the
 * context and the app preferences it reads.
 */
package de.calbezo.core.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class AppUtils {

	public static final String REFERER_HEADER = "Referer";
	public static final String HTML_MIME_TYPE = "text/html";
	public static final String UTF8_ENCODING = "utf-8";

	/**
	 * One hour in milliseconds via TimeUnit, which comes to 3,600,000.
	 */
	public static final long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);

	/**
	 * True only when an active network exists and reports connected; a null context or a
	 * SecurityException makes getActiveNetworkInfo return null, which gives false here.
	 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo activeNetwork = getActiveNetworkInfo(context);
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * WIFI, WIMAX, ETHERNET and (API 21+) VPN
	 * Return if we assume the connection not to be metered
	 */
	public static boolean isUnmeteredConnection(Context context) {
		// Compares the active network type with Wi-Fi, WiMAX and Ethernet, and with type value 17
		// only on API 21 and above; with no active network it returns false, so an unknown
		// connection counts as metered.
		NetworkInfo activeNetwork = getActiveNetworkInfo(context);
		return activeNetwork != null && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ||
				activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX ||
				activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET ||
				android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && activeNetwork.getType() == 17);
	}

	/**
	 * Matches only mobile or mobile-DUN networks whose subtype is EDGE or GPRS, so other mobile
	 * subtypes count as not slow; a warning with the subtype is logged every time the result is
	 * true.
	 */
	public static boolean isSlowMobileConnection(Context context) {
		NetworkInfo network = getActiveNetworkInfo(context);
		boolean result = network != null && (network.getType() == ConnectivityManager.TYPE_MOBILE || network.getType() == ConnectivityManager.TYPE_MOBILE_DUN) &&
				(network.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE || network.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS);
		if (result) {
			AppLog.logWarning("User trying to upload an image while having a slow connection, type " + network.getSubtype());
		}
		return result;
	}

	/**
	 * Returns null for a null context and when the lookup throws SecurityException, which is
	 * logged; the network checks above read that null as no usable network.
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm.getActiveNetworkInfo();
		} catch (SecurityException e) {
			AppLog.logException(e);
			return null;
		}
	}

	/**
	 * Fires the rating event only when asked, then opens the store page for this app's own package
	 * name.
	 */
	public static void rateApp(Context context, boolean trackMarketEvent) {
		if (trackMarketEvent) {
			TrackingEvent.APP_RATE.track();
		}
		openPlayStore(context, context.getPackageName());
	}

	public static void openPlayStore(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NO_HISTORY keeps the store activity out of the history stack, getIntentFlags adds the
		// API-dependent flag, and MULTIPLE_TASK allows it in a separate task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | getIntentFlags() | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.setData(parseUri("market://details?id=" + packageName));
		// When no installed app handles the market scheme, the same package is opened as a web URL
		// through openUrl, so the user still gets a page.
		boolean marketFound = intent.resolveActivity(context.getPackageManager()) != null;
		if (marketFound) {
			context.startActivity(intent);
		} else {
			openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
		}
	}

	public static boolean openFacebookPage(Context context, final String pageID) {
		TrackingEvent.OPEN_FACEBOOK.track(pageID);
		try {
			//Check if facebook app is even installed.
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			openUrl(context, ("fb://page/" + pageID));
			return true;
		} catch (Exception e) {//Facebook app is NOT installed
			AppLog.logInfo(e);
			return false;
		}
	}

	/**
	 * Below API 21 returns FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET, otherwise
	 * FLAG_ACTIVITY_NEW_DOCUMENT.
	 */
	public static int getIntentFlags() {
		return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP ? Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET : Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
	}

	/**
	 * A null URL is ignored without feedback; when no activity can view the URI, the exception is
	 * logged and a generic error toast shown instead of crashing.
	 */
	public static void openUrl(Context context, final String url) {
		if (url == null) {
			return;
		}
		try {
			Intent myIntent = new Intent(Intent.ACTION_VIEW, parseUri(url));
			context.startActivity(myIntent);
		} catch (ActivityNotFoundException e) {
			AppLog.logException(e);
			ToastHelper.showToast(context, AppResources.StringIds.app_error_open_url_failed);
		}
	}

	/**
	 * Null in gives null out; anything else goes to Uri.parse.
	 */
	public static Uri parseUri(String url) {
		return url != null ? Uri.parse(url) : null;
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * characters, or null when MD5 is unavailable; a null input throws.
	 */
	public static String md5(String s) {
		try {
			StringBuilder hexString = new StringBuilder();
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.reset();
			m.update(s.getBytes());
			byte[] digest = m.digest();
			for (final byte aDigest : digest) {
				// OR-ing with 0x100 forces three hex digits so the leading 1 can be cut off,
				// keeping zero padding: byte 0x0A becomes 0x10A, "10a", then "0a".
				hexString.append(Integer.toHexString(0x100 | aDigest & 0xFF).substring(1, 3));
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			AppLog.logException(e);
			return null;
		}
	}

	/**
	 * Builds a plain-text send intent and wraps it in a chooser whose extra first entry copies the
	 * link through CopyToClipboardActivity with the given request code.
	 */
	public static void shareText(Context context, int titleRes, final String subject, String content, String link, int requestCode) {
		Intent intent = new Intent();
		intent.setType("text/plain");
		intent.setAction(android.content.Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TITLE, subject);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		// Shared text is the content, a space and the link, or just the link when content is null.
		intent.putExtra(android.content.Intent.EXTRA_TEXT, content != null ? (content + " " + link) : link);
		List<LabeledIntent> intentList = new ArrayList<>();
		intentList.add(new LabeledIntent(CopyToClipboardActivity.createIntent(context, link, requestCode, 0), context.getPackageName(), context.getString(AppResources.StringIds.copy_link), AppResources.DrawableIds.ic_content_copy_24dp));
		String title = context.getString(titleRes);
		// A title containing %s gets the app name put in its place; a title without it is used
		// unchanged.
		Intent chooser = Intent.createChooser(intent, title.contains("%s") ? String.format(title, context.getString(AppResources.StringIds.app_name)) : title);
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
		if (!(context instanceof Activity)) {
			chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
		context.startActivity(chooser);
	}

	/**
	 * Returns null for null text; from API 24 on, legacy mode is passed so the output matches the
	 * older one-argument call.
	 */
	public static Spanned htmlToSpanned(String text) {
		if (text == null) {
			return null;
		}
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
			//noinspection deprecation
			return Html.fromHtml(text);
		} else {
			//noinspection WrongConstant
			return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
		}
	}

	/**
	 * Same version choice as the method above, with the image getter and tag handler passed
	 * through.
	 */
	public static Spanned htmlToSpanned(String text, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
		if (text == null) {
			return null;
		}
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
			//noinspection deprecation
			return Html.fromHtml(text, imageGetter, tagHandler);
		} else {
			//noinspection WrongConstant
			return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
		}
	}


	@SuppressLint({"SetJavaScriptEnabled", "SdCardPath"})
	public static void configureWebView(final WebView webView, int backgroundColor) {
		webView.clearHistory();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName(UTF8_ENCODING);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setTextZoom(Prefs.getFontScalePercent());
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDisplayZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(webView.getContext().getCacheDir().getAbsolutePath());
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDatabaseEnabled(true);
		//noinspection deprecation
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			// An explicit database path is set only below KitKat.
			webSettings.setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
		}
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		// A color of 0 is read as no color given, so fully transparent black cannot be requested;
		// alpha 1 is used instead.
		int backgroundWebView = backgroundColor != 0 ? backgroundColor : Color.argb(1, 0, 0, 0); // Nearly transparent if no color is given
		webView.setBackgroundColor(backgroundWebView);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage m) {
				AppLog.logWarning("WebView Console: " + m.message() + " -- From line "
						+ m.lineNumber() + " of "
						+ m.sourceId());
				return true;
			}
		});
	}

	/**
	 * Reads 1 KB chunks into memory until read returns -1, closes the stream in the finally block
	 * even when a read throws, and decodes with the platform default charset.
	 */
	public static String readStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int readNum;
		try {
			while ((readNum = inputStream.read(buffer)) != -1) {
				bytes.write(buffer, 0, readNum);
			}
		} finally {
			inputStream.close();
		}
		// Decode once, so multi-byte characters split across reads stay intact
		return new String(bytes.toByteArray());
	}
}
