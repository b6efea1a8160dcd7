/*
 * Defines the app's analytics events and sends each one to up to four backends: Firebase,
 * Facebook, Adjust and Piwik. Every constant carries an event name and an optional suffix.
 * setupTracking fills the static backend handles once and applies the stored consent. A handle
 * stays null, or adjustEnabled stays false, when its backend is not configured or its setup
 * throws, and every send path checks for this and then skips that backend. Calls made before setup
 * therefore send nothing. Screen tracking records lastScreenPath, and later Piwik events attach
 * it. Anonymous consent switches Firebase and Adjust, while pseudonymous consent switches the
 * Piwik opt-out.
 */
package de.calbezo.core.base;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.piwik.sdk.QueryParams;

import de.calbezo.core.R;

public enum Action {

    LOGIN("action_login"),
    LOGOUT("action_logout"),
    REGISTER("action_register"),

    SEARCH("action_search"),
    LONG_CLICK("action_long_click"),

    APP_RATE("action_app_rate"),
    APP_SHARE("action_app_share"),
    APP_CONTACT("action_app_contact"),

    EXTRA_CLICK("action_extra_click"),
    FAVORITE_ADD("action_fav_add"),
    FAVORITE_REMOVE("action_fav_remove"),

    VOTE_PLUS("action_vote_plus"),
    VOTE_MINUS("action_vote_minus"),
    VOTE_COMMENT_PLUS("action_comment_vote_plus"),
    VOTE_COMMENT_MINUS("action_comment_vote_minus"),

    DEAL_SENT("action_userdeal_sent"),
    CONSULTATION_SENT("action_beratung_sent"),
    CHAT_SENT("action_chat_sent"),
    COMMENT_SENT("action_comment_sent"),

    LIST_HOME("list_view_home"),
    LIST_DEALS("list_view_deals"),
    LIST_BONUS_DEALS("list_view_bonusdeals"),
    LIST_TOP_DEALS("list_view_topdeals"),
    LIST_USER_DEALS("list_view_userdeals"),
    LIST_FREE_DEALS("list_view_forfree"),
    LIST_COUPONS("list_view_coupons"),
    LIST_SHOPS("list_view_shops"),
    LIST_MAGAZINE("list_view_magazine"),
    LIST_CONSULTING("list_view_beratung"),
    LIST_FAVORITES("list_view_favs"),
    LIST_FEED("list_view_feed"),
    LIST_FEED_FILTER("list_view_feed_filter"),
    LIST_RECOMMENDATIONS("list_view_recommendations"),
    LIST_PROMOTIONS("list_view_promotions"),
    LIST_COMMENTS("list_view_gcomments"),
    LIST_CHAT("list_view_chat"),
    LIST_CATEGORY_DEALS("list_view_category_deals"),
    LIST_CATEGORY_MAGAZINE("list_view_category_magazine"),
    LIST_CATEGORY_RECOMMENDATIONS("list_view_category_recommendations"),
    LIST_AVAILABLE_VOUCHERS("list_view_available"),
    LIST_REDEEMED_VOUCHERS("list_view_redeemed"),
    LIST_RECEIPTS("list_view_receipts"),

    DEAL_VIEW("action_deal_view"),
    DEAL_SHARE("action_deal_share"),
    DEAL_GO("action_deal_clickout"),
    /**
     * The suffix does not change the event name that Firebase, Facebook or Piwik receive. It only
     * changes the Adjust token lookup, from "action_deal_view" to "action_deal_view_bonus".
     */
    BONUS_DEAL_VIEW("action_deal_view", "bonus"),
    BONUS_DEAL_SHARE("action_deal_share", "bonus"),
    BONUS_DEAL_GO("action_deal_clickout", "bonus"),
    TOP_DEAL_VIEW("action_deal_view", "top"),
    TOP_DEAL_SHARE("action_deal_share", "top"),
    TOP_DEAL_GO("action_deal_clickout", "top"),
    HOT_DEAL_VIEW("action_deal_view", "hot"),
    HOT_DEAL_SHARE("action_deal_share", "hot"),
    HOT_DEAL_GO("action_deal_clickout", "hot"),
    USER_DEAL_VIEW("action_deal_view", "user"),
    USER_DEAL_SHARE("action_deal_share", "user"),
    USER_DEAL_GO("action_deal_clickout", "user"),
    DAILY_DEAL_VIEW("action_deal_view", "daily"),
    DAILY_DEAL_SHARE("action_deal_share", "daily"),
    DAILY_DEAL_GO("action_deal_clickout", "daily"),
    RECOMMENDATION_VIEW("action_deal_view", "recommendation"),
    RECOMMENDATION_SHARE("action_deal_share", "recommendation"),
    RECOMMENDATION_GO("action_deal_clickout", "recommendation"),
    PROMOTION_VIEW("action_deal_view", "promotion"),
    PROMOTION_SHARE("action_deal_share", "promotion"),
    PROMOTION_GO("action_deal_clickout", "promotion"),
    SHOP_VIEW("action_shop_view"),
    SHOP_SHARE("action_shop_share"),
    SHOP_GO("action_shop_clickout"),
    COUPON_SHARE("action_coupon_share"),
    COUPON_GO("action_coupon_clickout"),
    ARTICLE_VIEW("action_article_view"),
    ARTICLE_SHARE("action_article_share"),
    CONSULTING_VIEW("action_beratung_view"),
    CONSULTING_SHARE("action_beratung_share"),
    PROFILE_VIEW("action_profile_view"),
    ACCOUNT_VIEW("action_account_view"),
    MERCHANTS_VIEW("action_merchants_view"),
    RECEIPT_VIEW("action_receipt_view"),
    VOUCHER_VIEW("action_voucher_view"),
    VOUCHER_RESERVE("action_voucher_reserve"),
    VOUCHER_DONATE("action_voucher_donate"),
    VOUCHER_REJECT("action_voucher_reject"),
    CASH_OUT("action_cash_out"),
    CASH_OUT_SENT("action_cash_out_sent"),
    SHAKE("action_shake"),
    CATEGORY_VIEW("action_category_view"),
    URL_GO("action_url_clickout"),

    FILTER_SET("action_filter_set"),
    FILTER_ENABLE("action_filter_enable"),
    FILTER_DISABLE("action_filter_disable"),

    PUSH_ENABLE("action_push_enable"),
    PUSH_DISABLE("action_push_disable"),
    NOTIFICATION_SHOWN("notification_shown"),
    PUSH_RECEIVED("push_received"),
    PUSH_FILTERED("push_filtered"),
    PUSH_SHOWN("push_shown"),
    PUSH_OPENED("push_opened"),
    PUSH_VIEW("push_view"),
    PUSH_INOPERABLE("push_inoperable"),

    OPEN_MENU("open_menu"),
    OPEN_GURU("open_guru"),
    OPEN_COMMENTS("open_comments"),
    OPEN_PUSH_SETTINGS("open_push_settings"),
    OPEN_SETTINGS("open_settings"),
    OPEN_FACEBOOK("open_facebook"),
    OPEN_INSTAGRAM("open_instagram"),
    OPEN_PINTEREST("open_pinterest"),
    OPEN_LINKED_APP("open_linked_app"),
    OPEN_URL("open_url"),

    RATING_GO("rating_clickout"),
    RATING_DISMISS("rating_dismiss"),
    RATING_DISABLE("rating_disable"),

    SETTINGS_COUNTRY("set_country"),
    SETTINGS_CURRENCY("set_currency"),
    SETTINGS_LOAD_AMOUNT("set_load_amount"),

    SETTINGS_BROWSER("set_browser"),
    SETTINGS_GRID("set_grid"),
    SETTINGS_COMMENT_ORDER("set_comment_order"),
    SETTINGS_SHOW_EXPIRED("set_show_expired"),
    SETTINGS_CUSTOM_TABS("set_custom_tabs"),
    SETTINGS_FONT_SIZE("set_font_size"),

    SETTINGS_SHAKE("set_shake"),
    SETTINGS_SHAKE_SENSITIVITY("set_shake_sensitivity"),
    SETTINGS_TRACKING_ANONYMOUS("set_tracking_anonymous"),
    SETTINGS_TRACKING_PSEUDONYMOUS("set_tracking_pseudonymous"),

    SETTINGS_PUSH("set_push"),
    SETTINGS_PUSH_VIBRATION("set_push_vibration"),
    SETTINGS_PUSH_SOUND("set_push_sound"),
    SETTINGS_PUSH_LED("set_push_led"),
    SETTINGS_PUSH_INTERVAL("set_push_interval"),
    SETTINGS_PUSH_SLEEP("set_push_sleep"),
    SETTINGS_PUSH_SLEEP_FROM("set_push_sleep_from"),
    SETTINGS_PUSH_SLEEP_TILL("set_push_sleep_till");

    /**
     * The lowercased name, "start" or "end", becomes the content_type of a Firebase screenview.
     */
    private enum SessionControl {
        START, END
    }

    private static FirebaseAnalytics firebaseAnalytics;
    private static AppEventsLogger facebookLogger;
    private static org.piwik.sdk.extra.CustomVariables piwikCustomVariables;
    private static org.piwik.sdk.Tracker piwikTracker;
    /**
     * categoryName is the propertyName given to setup. lastScreenPath is the Piwik path of the
     * last tracked screen.
     */
    private static String categoryName, packageName, lastScreenPath;
    /**
     * True only when a usable Adjust app token was found during setup. It gates every Adjust call.
     */
    private static boolean adjustEnabled;

    private final String action, resourceSuffix;

    Action(String action) {
        this(action, null);
    }

    Action(String action, String resourceSuffix) {
        this.action = action;
        this.resourceSuffix = resourceSuffix;
    }

    public static void setupTracking(Application app, String propertyName, String defaultTracker) {
        // Development means a debug log build, or a package name that begins with "dev.".
        boolean development = AppLog.isDebug() || AppInfo.getPackageName().startsWith("dev.");
        categoryName = propertyName;

        // Firebase
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(app);
            // This is only the initial state. setAnonymousTrackingEnabled at the end of setup sets
            // it again from the stored consent.
            firebaseAnalytics.setAnalyticsCollectionEnabled(!development);
        } catch (Exception e) {
            AppLog.logException(e);
        }

        // Facebook
        try {
            // Facebook is set up only when an application id is configured. Otherwise
            // facebookLogger stays null.
            if (com.facebook.FacebookSdk.getApplicationId() != null) {
                com.facebook.FacebookSdk.setLimitEventAndDataUsage(app, true);
                com.facebook.FacebookSdk.setIsDebugEnabled(development);
                if (development) {
                    com.facebook.FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
                }
                facebookLogger = AppEventsLogger.newLogger(app);
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }

        // Adjust
        try {
            String adjustToken = AppInfo.getResources().getString(R.string.adjust_app_token);

            // The token counts only if something other than hyphens remains. For example, both ""
            // and "----" leave Adjust disabled.
            adjustEnabled = !adjustToken.replace("-", "").isEmpty();

            if (adjustEnabled) {
                AdjustConfig adjustConfig = new AdjustConfig(app, adjustToken, development ? "sandbox" : "production", true);
                adjustConfig.setLogLevel(development ? LogLevel.VERBOSE : LogLevel.SUPRESS);
                if (defaultTracker != null) {
                    adjustConfig.setDefaultTracker(defaultTracker);
                }
                Adjust.onCreate(adjustConfig);
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }

        // Piwik
        try {
            int siteId = AppInfo.getResources().getInteger(R.integer.piwik_site_id);
            // A site id of 0 or below leaves Piwik off, with piwikTracker still null.
            if (siteId > 0) {
                // In development, hits go into this local list as the dry-run target. A null
                // target in release means they are dispatched for real.
                ArrayList queue = new ArrayList<>();

                if (AppLog.isDebug()) {
                    timber.log.Timber.plant(new timber.log.Timber.DebugTree());
                }

                org.piwik.sdk.Piwik piwik = org.piwik.sdk.Piwik.getInstance(app);
                // Custom variable slot 1 holds the push token as it was stored at setup time. A
                // token refreshed later is not seen here until setup runs again.
                piwikCustomVariables = new org.piwik.sdk.extra.CustomVariables()
                        .put(1, "push_id", Prefs.getString(R.string.key_push_token));

                piwikTracker = piwik.newTracker(org.piwik.sdk.TrackerConfig.createDefault(
                        AppInfo.getResources().getString(R.string.piwik_url),
                        AppInfo.getResources().getInteger(R.integer.piwik_site_id)
                ));
                piwikTracker.setDryRunTarget(development ? queue : null);
                // The resource holds seconds, converted here to milliseconds. For example, 120
                // becomes 120000.
                piwikTracker.setDispatchInterval(TimeUnit.SECONDS.toMillis(AppInfo.getResources().getInteger(R.integer.tracking_dispatch_period)));
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }

        // Stored consent defaults to on in release and off in development. Passing false applies
        // it without tracking the change as an event.
        setAnonymousTrackingEnabled(Prefs.getBoolean(R.string.key_tracking, !development), false);
        setPseudonymousTrackingEnabled(Prefs.getBoolean(R.string.key_tracking_personalized, !development), false);
    }

    public static void setAnonymousTrackingEnabled(boolean enabled) {
        setAnonymousTrackingEnabled(enabled, true);
    }

    public static void setPseudonymousTrackingEnabled(boolean enabled) {
        setPseudonymousTrackingEnabled(enabled, true);
    }

    /**
     * Turning tracking off is tracked before the backends stop, so that event can still go out.
     * Turning it on is tracked afterwards, once the backends run again.
     */
    private static synchronized void setAnonymousTrackingEnabled(boolean enabled, boolean logChange) {
        // logged before the new setting takes effect
        if (logChange && !enabled) {
            SETTINGS_TRACKING_ANONYMOUS.track(String.valueOf(false));
        }

        // Firebase
        if (firebaseAnalytics != null) {
            // This checks only the debug flag, not the "dev." package prefix used in
            // setupTracking, so consent can turn Firebase on for a non-debug dev package.
            firebaseAnalytics.setAnalyticsCollectionEnabled(!AppLog.isDebug() && enabled);
        }

        // Adjust
        if (adjustEnabled) {
            Adjust.setEnabled(enabled);
        }

        // logged after the new setting has applied
        if (logChange && enabled) {
            SETTINGS_TRACKING_ANONYMOUS.track(String.valueOf(true));
        }
    }

    private static synchronized void setPseudonymousTrackingEnabled(boolean enabled, boolean logChange) {
        // logged before the new setting applies
        if (logChange) {
            // SETTINGS_TRACKING_PSEUDONYMOUS is not in the Piwik list in track(), so this event
            // reaches only Firebase, Facebook and Adjust.
            SETTINGS_TRACKING_PSEUDONYMOUS.track(String.valueOf(enabled));
        }

        // Piwik
        if (piwikTracker != null) {
            piwikTracker.setOptOut(!enabled);
        }
    }

    public static String getVisitorId() {
        // Returns null whenever Piwik was not set up.
        return (piwikTracker != null) ? piwikTracker.getVisitorId() : null;
    }

    public static void setTrackedUserId(String userToken) {
        if (piwikTracker != null) {
            piwikTracker.setUserId(userToken);
        }
    }

    public static void trackSessionStart(String screenTitle) {
        trackScreenInternal(screenTitle, SessionControl.START);
    }

    public static void trackSessionEnd() {
        trackScreenInternal("Exit", SessionControl.END);
    }

    public static void trackScreen(String screenTitle) {
        trackScreenInternal(screenTitle, null);
    }

    public static void trackDialog(String screenTitle) {
        trackScreenInternal(screenTitle + " Dialog", null);
    }

    /**
     * Firebase receives a "screenview" event whose item_name is the title. For Piwik the title
     * becomes a path, so "Deal Detail" becomes "/deal_detail".
     */
    private static void trackScreenInternal(String screenTitle, SessionControl control) {
        if (firebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("item_name", screenTitle);

            if (control != null) {
                params.putString("content_type", control.name().toLowerCase());
            }

            firebaseAnalytics.logEvent("screenview", params);
        }

        if (piwikTracker!= null) {
            // The path is stored only when Piwik is present, and later Piwik events attach it.
            lastScreenPath = "/" + screenTitle.toLowerCase().replace(' ', '_');
            ((org.piwik.sdk.extra.TrackHelper.BaseEvent) org.piwik.sdk.extra.TrackHelper.track(piwikCustomVariables.toVisitVariables())
                    .screen(lastScreenPath).title(screenTitle)).with(piwikTracker);
        }
    }

    /**
     * The piwik argument lets the caller limit which events reach Piwik. Firebase and Facebook get
     * every event, as long as their handle exists.
     */
    private static void trackEvent(String action, String keywords, boolean piwik) {
        // Firebase
        if (firebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("item_category", categoryName);

            if (keywords != null) {
                params.putString("item_name", keywords);
            }

            firebaseAnalytics.logEvent(action, params);
        }

        // Facebook
        if (facebookLogger != null && Prefs.getBoolean(R.string.key_tracking, true)) {
            if (keywords != null) {
                Bundle params = new Bundle();
                params.putString("fb_description", keywords);
                facebookLogger.logEvent(action, params);
            } else {
                facebookLogger.logEvent(action);
            }
        }

        // Piwik
        if (piwik && piwikTracker != null) {
            org.piwik.sdk.extra.TrackHelper.EventBuilder hit;
            // A push-open with keywords is tagged as an "apo" campaign whose keyword is the
            // leading digits of keywords. The regex removes everything from the first non-digit
            // onward, so "123abc" gives "123" and "abc" gives "".
            if (action.equals(PUSH_OPENED.action) && keywords != null) {
                hit = org.piwik.sdk.extra.TrackHelper.track(piwikCustomVariables.toVisitVariables()
                        .set(QueryParams.CAMPAIGN_NAME, "apo")
                        .set(QueryParams.CAMPAIGN_KEYWORD, keywords.replaceFirst("[^0-9].*", "")))
                        .event(categoryName, action);
            } else {
                hit = org.piwik.sdk.extra.TrackHelper.track(piwikCustomVariables.toVisitVariables()).event(categoryName, action);
            }

            if (keywords != null) {
                hit.name(keywords);
            }

            // The event is attributed to the last tracked screen, if a screen has been tracked.
            if (lastScreenPath != null) {
                hit.path(lastScreenPath);
            }

            ((org.piwik.sdk.extra.TrackHelper.BaseEvent) hit).with(piwikTracker);
        }
    }

    public void track() {
        track(null);
    }

    /**
     * The Adjust event goes out first, and only if a token resource exists for this constant.
     * trackEvent then sends to the other backends.
     */
    public void track(String keywords) {
        if (adjustEnabled) {
            String eventToken = getAdjustEventToken();

            if (!TextUtils.isEmpty(eventToken)) {
                Adjust.trackEvent(new AdjustEvent(eventToken));
            }
        }

        boolean sendToPiwik;
        // Only these actions reach Piwik. Every other action goes to Firebase, Facebook and Adjust
        // only.
        switch (this) {
            case SEARCH:
            case OPEN_URL:
            case EXTRA_CLICK:
            case PUSH_OPENED:
            case SHAKE:
            case URL_GO:
            case ARTICLE_VIEW:
            case DEAL_VIEW:
            case DEAL_GO:
            case BONUS_DEAL_VIEW:
            case BONUS_DEAL_GO:
            case TOP_DEAL_VIEW:
            case TOP_DEAL_GO:
            case HOT_DEAL_VIEW:
            case HOT_DEAL_GO:
            case USER_DEAL_VIEW:
            case USER_DEAL_GO:
            case DAILY_DEAL_VIEW:
            case DAILY_DEAL_GO:
            case RECOMMENDATION_VIEW:
            case RECOMMENDATION_GO:
            case PROMOTION_VIEW:
            case PROMOTION_GO:
            case SHOP_VIEW:
            case SHOP_GO:
            case COUPON_GO:
            case CONSULTING_VIEW:
                sendToPiwik = true;
                break;
            default:
                sendToPiwik = false;
                break;
        }

        trackEvent(action, keywords, sendToPiwik);
    }

    /**
     * Builds the resource name from the action plus "_" and the suffix, so TOP_DEAL_GO looks up
     * "action_deal_clickout_top". It returns that string from the app package, or null when no
     * such resource exists or the lookup throws. The package name is fetched once and cached.
     */
    private String getAdjustEventToken() {
        try {
            if (packageName == null) {
                packageName = AppInfo.getPackageName();
            }

            String tokenName = action;

            if (resourceSuffix != null) {
                tokenName += "_" + resourceSuffix;
            }

            int resourceId = AppInfo.getResources().getIdentifier(tokenName, "string", packageName);

            // getIdentifier returns 0 for a missing resource, which leads to null and no Adjust
            // event.
            if (resourceId > 0) {
                return AppInfo.getResources().getString(resourceId);
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }

        return null;
    }
}
