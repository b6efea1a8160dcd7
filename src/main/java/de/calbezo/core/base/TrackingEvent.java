/*
 * Enumerates analytics events, each carrying the event name that all backends receive. Every event
 * fans out to Firebase Analytics, the Facebook app-event logger, and a Piwik tracker held in
 * static fields. setupTracking must run first: it reads the two consent preferences, creates the
 * backends that are allowed and configured, and stores the category name that events reuse. Before
 * that, every tracking call finds null backends and does nothing. Instance methods track and
 * trackPost decide per constant whether the event also goes to Piwik, while Firebase and Facebook
 * receive every event whose backend exists.
 */
package de.calbezo.core.base;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public enum TrackingEvent {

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

    NAVIGATETO_BONUSDEALS_VIA_DRAWER("navigateto_bonusdeals_via_drawer"),

    NAVIGATETO_BONUSDEALS_VIA_TAB("navigateto_bonusdeals_via_tab"),

    NAVIGATETO_CONSULTING_VIA_DRAWER("navigateto_consulting_via_drawer"),

    NAVIGATETO_CONSULTING_VIA_TAB("navigateto_consulting_via_tab"),

    LIST_AVAILABLE_VOUCHERS("list_view_available"),

    LIST_REDEEMED_VOUCHERS("list_view_redeemed"),

    LIST_RECEIPTS("list_view_receipts"),

    DEAL_VIEW("action_deal_view"),

    DEAL_SHARE("action_deal_share"),

    DEAL_GO("action_deal_clickout"),

    DETAIL_KEYWORD_ADDED("action_detail_keyword_added"),

    DETAIL_KEYWORD_REMOVED("action_detail_keyword_removed"),

    FIXED_POST_VIEW("fixed_post_view"),

    FIXED_POST_SHARE("fixed_post_share"),

    FIXED_POST_GO("fixed_post_clickout"),

    /**
     * These deal-family constants reuse the names of DEAL_VIEW, DEAL_SHARE and DEAL_GO, so the
     * backends cannot tell them apart by name. Their Piwik routing in track and trackPost matches
     * the DEAL_ constants as well.
     */
    BONUS_DEAL_VIEW("action_deal_view"),

    BONUS_DEAL_SHARE("action_deal_share"),

    BONUS_DEAL_GO("action_deal_clickout"),

    TOP_DEAL_VIEW("action_deal_view"),

    TOP_DEAL_SHARE("action_deal_share"),

    TOP_DEAL_GO("action_deal_clickout"),

    HOT_DEAL_VIEW("action_deal_view"),

    HOT_DEAL_SHARE("action_deal_share"),

    HOT_DEAL_GO("action_deal_clickout"),

    USER_DEAL_VIEW("action_deal_view"),

    USER_DEAL_SHARE("action_deal_share"),

    USER_DEAL_GO("action_deal_clickout"),

    RECOMMENDATION_VIEW("action_deal_view"),

    RECOMMENDATION_SHARE("action_deal_share"),

    RECOMMENDATION_GO("action_deal_clickout"),

    PROMOTION_VIEW("action_deal_view"),

    PROMOTION_SHARE("action_deal_share"),

    PROMOTION_GO("action_deal_clickout"),

    SHOP_VIEW("action_shop_view"),

    SHOP_SHARE("action_shop_share"),

    SHOP_GO("action_shop_clickout"),

    COUPON_SHARE("action_coupon_share"),

    COUPON_GO("action_coupon_clickout"),

    ARTICLE_VIEW("action_article_view"),

    ARTICLE_SHARE("action_article_share"),

    CONSULTING_VIEW("action_beratung_view"),

    CONSULTING_SHARE("action_beratung_share"),

    BOOKING_VIEW("action_booking_view"),

    PROFILE_VIEW("action_profile_view"),

    ACCOUNT_VIEW("action_account_view"),

    MERCHANTS_VIEW("action_merchants_view"),

    EBON_VIEW("action_ebon_view"),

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

    OPEN_ANDROID_CHANNEL_SETTINGS("open_android_channel_settings"),

    OPEN_FACEBOOK("open_facebook"),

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

    SETTINGS_SHAKE("set_shake"),

    SETTINGS_SHAKE_SENSITIVITY("set_shake_sensitivity"),

    SETTINGS_TRACKING_ANONYMOUS("set_tracking_anonymous"),

    SETTINGS_TRACKING_PSEUDONYMOUS("set_tracking_pseudonymous"),

    SETTINGS_PUSH("set_push"),

    SETTINGS_PUSH_VIBRATION("set_push_vibration"),

    SETTINGS_PUSH_SOUND("set_push_sound"),

    SETTINGS_PUSH_LED("set_push_led"),

    SETTINGS_PUSH_SLEEP("set_push_sleep"),

    SETTINGS_PUSH_SLEEP_FROM("set_push_sleep_from"),

    SETTINGS_PUSH_SLEEP_TILL("set_push_sleep_till");



    /**
     * Marks session start and end screens. Its lowercased name becomes the Firebase content type,
     * "start" or "end".
     */
    private enum ScreenTrackType {
        START, END
    }

    /**
     * Backend handles stay null when consent is off or setup failed, and for Facebook also when no
     * app ID is configured. Every send path checks for null before using them.
     */
    private static FirebaseAnalytics firebaseAnalytics;
    private static com.facebook.appevents.AppEventsLogger facebookLogger;

    /**
     * Visit variables attached to each Piwik hit. It is assigned before the tracker is created, so
     * it is set whenever piwikTracker is non-null.
     */
    private static org.piwik.sdk.extra.CustomVariables piwikCustomVariables;
    private static org.piwik.sdk.Tracker piwikTracker;

    /**
     * Sent as the Firebase item category and as the Piwik event category.
     */
    private static String categoryName;
    /**
     * Path of the latest screen sent to Piwik, attached to later Piwik events. It is only updated
     * while the Piwik tracker exists.
     */
    private static String lastScreenPath;
    /**
     * Gate for setUserProperty. It stays false until toggleUserProperties(true) is called.
     */
    private static boolean setUserProperties;

    /**
     * Event name shared by all backends. It is not unique across constants.
     */
    private final String actionableEvent;

    TrackingEvent(String actionableEvent) {
        this.actionableEvent = actionableEvent;
    }

    // ##### TRACKING SETUP #######################################################################

    public static void setupTracking(Application application, String categoryName) {
        // A debug type means either debug logging or a package name starting with "dev.". It turns
        // the consent defaults off, enables SDK debug output, and hands Piwik the dry-run list.
        boolean debugType = AppLog.isDebug() || AppInfo.getPackageName().startsWith("dev.");
        // Anonymous consent governs Firebase and Facebook, and pseudonymous consent governs Piwik.
        // Both default to on outside debug types.
        boolean anonymous = Prefs.getBoolean(AppResources.StringIds.key_tracking, !debugType);
        boolean pseudonymous = Prefs.getBoolean(AppResources.StringIds.key_tracking_personalized, !debugType);
        // Stored before any backend is created, so events carry it no matter which backends start.
        TrackingEvent.categoryName = categoryName;

        if (anonymous) {
            try {
                firebaseAnalytics = FirebaseAnalytics.getInstance(application);
                // The setAnonymousTrackingEnabled call at the end of setup overwrites this value.
                // That call looks only at AppLog.isDebug and the consent.
                firebaseAnalytics.setAnalyticsCollectionEnabled(!debugType);
            } catch (Exception ex) {
                AppLog.logException(ex);
            }

            // Each SDK has its own try block, so a failure in one still lets the others start.
            try {
                // Facebook is set up only when the SDK reports an app ID. Otherwise facebookLogger
                // stays null and Facebook is skipped for every event.
                if (com.facebook.FacebookSdk.getApplicationId() != null) {
                    com.facebook.FacebookSdk.setLimitEventAndDataUsage(application, true);
                    com.facebook.FacebookSdk.setIsDebugEnabled(debugType);
                    if (debugType) {
                        com.facebook.FacebookSdk.addLoggingBehavior(com.facebook.LoggingBehavior.APP_EVENTS);
                    }
                    facebookLogger = com.facebook.appevents.AppEventsLogger.newLogger(application);
                }
            } catch (Exception ex) {
                AppLog.logException(ex);
            }
        }

        try {
            // Piwik starts only with pseudonymous consent and a site id above zero, so a zero id
            // resource keeps it off.
            if (pseudonymous && AppInfo.getResources().getInteger(AppResources.IntegerIds.piwik_site_id) > 0) {
                // Collects the Piwik hits through the dry-run target below when running as a debug
                // type.
                ArrayList dispatchers = new ArrayList<>();
                if (AppLog.isDebug()) {
                    timber.log.Timber.plant(new timber.log.Timber.DebugTree());
                }

                org.piwik.sdk.Piwik piwik = org.piwik.sdk.Piwik.getInstance(application);
                // Slot 1 holds the push token under push_id. It is read once here, so a later
                // token change shows up only after setup runs again.
                piwikCustomVariables = new org.piwik.sdk.extra.CustomVariables().put(1, "push_id", Prefs.getString(AppResources.StringIds.key_push_token));
                piwikTracker = piwik.newTracker(
                        org.piwik.sdk.TrackerConfig.createDefault(
                                AppInfo.getResources().getString(AppResources.StringIds.piwik_url),
                                AppInfo.getResources().getInteger(AppResources.IntegerIds.piwik_site_id)
                        )
                );
                // Outside debug types null is passed; debug types get the local list.
                piwikTracker.setDryRunTarget(!debugType ? null : dispatchers);
                // The resource is in seconds; for example, 120 becomes 120000 ms.
                piwikTracker.setDispatchInterval(TimeUnit.SECONDS.toMillis(AppInfo.getResources().getInteger(AppResources.IntegerIds.tracking_dispatch_period)));
            }
        } catch (Exception ex) {
            AppLog.logException(ex);
        }

        // Applies consent without logging a settings event, since no user toggled anything at
        // startup.
        setAnonymousTrackingEnabled(anonymous, false);
        setPseudonymousTrackingEnabled(pseudonymous, false);
    }

    /**
     * Unlike the setup path, the public toggles log the settings event as well as applying the
     * change.
     */
    public static void setAnonymousTrackingEnabled(boolean anonymousEnabled) {
        setAnonymousTrackingEnabled(anonymousEnabled, true);
    }

    public static void setPseudonymousTrackingEnabled(boolean pseudonymousEnabled) {
        setPseudonymousTrackingEnabled(pseudonymousEnabled, true);
    }

    private static synchronized void setAnonymousTrackingEnabled(boolean anonymousEnabled, boolean callTrack) {
        // When disabling, the event is logged while collection is still on, so it reaches
        // Firebase. When enabling, it is logged only after collection is switched back on.
        if (callTrack && !anonymousEnabled) {
            TrackingEvent.SETTINGS_TRACKING_ANONYMOUS.track(String.valueOf(false));

        }
        // Only Firebase is switched here; facebookLogger is left as it is.
        if (firebaseAnalytics != null) {
            // Collection stays disabled in debug builds
            firebaseAnalytics.setAnalyticsCollectionEnabled(!AppLog.isDebug() && anonymousEnabled);
        }
        if (callTrack && anonymousEnabled) {
            TrackingEvent.SETTINGS_TRACKING_ANONYMOUS.track(String.valueOf(true));
        }
    }

    private static synchronized void setPseudonymousTrackingEnabled(boolean pseudonymousEnabled, boolean callTrack) {
        // Logged before the opt-out change in both directions. This constant is not routed to
        // Piwik, so the event reaches only Firebase and Facebook.
        if (callTrack) {
            TrackingEvent.SETTINGS_TRACKING_PSEUDONYMOUS.track(String.valueOf(pseudonymousEnabled));
        }
        if (piwikTracker != null) {
            // Opting out keeps the tracker instance, so re-enabling needs no new setup.
            piwikTracker.setOptOut(!pseudonymousEnabled);
        }
    }

    public static String getVisitorId() {
        // Null whenever Piwik was not started.
        return piwikTracker != null ? piwikTracker.getVisitorId() : null;
    }

    public static void setTrackedUserId(String trackedUserId) {
        if (piwikTracker != null) {
            // Affects only Piwik; the Firebase user id is untouched.
            piwikTracker.setUserId(trackedUserId);
        }
    }

    // ##### TRACKING METHODS #####################################################################

    public static void trackSessionStart(String sessionName) {
        trackScreenInternal(sessionName, ScreenTrackType.START);
    }

    public static void trackSessionEnd() {
        // Session end is always reported under the fixed name "Exit".
        trackScreenInternal("Exit", ScreenTrackType.END);
    }

    public static void trackScreen(String screenName) {
        trackScreenInternal(screenName, null);
    }

    public static void trackDialog(String dialogName) {
        // The suffix keeps dialogs apart from screens: "Share" becomes "Share Dialog" and the
        // Piwik path "/share_dialog".
        trackScreenInternal(dialogName + " Dialog", null);
    }

    private static void trackScreenInternal(String screenName, ScreenTrackType trackType) {
        if (firebaseAnalytics != null) {
            Bundle eventBundle = new Bundle();
            eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
            if (trackType != null) {
                eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, trackType.name().toLowerCase());
            }
            // Every screen, session start and session end uses the same Firebase event name, told
            // apart by the item name and content type.
            firebaseAnalytics.logEvent("screenview", eventBundle);
        }

        if (piwikTracker != null) {
            // Lowercases the name and replaces only spaces; "Deal Detail" becomes "/deal_detail".
            lastScreenPath = "/" + screenName.toLowerCase().replace(' ', '_');
            org.piwik.sdk.extra.TrackHelper.BaseEvent screenEvent = (org.piwik.sdk.extra.TrackHelper.BaseEvent) org.piwik.sdk.extra.TrackHelper.track(piwikCustomVariables.toVisitVariables())
                    .screen(lastScreenPath)
                    .title(screenName);
            screenEvent.with(piwikTracker);
        }
    }

    private static void trackPostEvent(String actionName, String category, String id, String title, boolean isLargeTraffic) {
        // The combined title exists only when category, id and title are all non-null. For
        // example, "deal", "42", "Phone" gives "deal - 42 - Phone"; if any is null, no post fields
        // are sent at all.
        String actionTitle = (category != null && id != null && title != null) ? category + " - " + id + " - " + title : null;

        if (firebaseAnalytics != null) {
            Bundle eventBundle = new Bundle();
            eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, categoryName);
            if (actionTitle != null) {
                // Sending the parts separately lets Firebase group events by type, id or title on
                // their own.
                eventBundle.putString("post_type", category);
                eventBundle.putString("post_id", id);
                eventBundle.putString("post_title", title);
                eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, actionTitle);
            }
            firebaseAnalytics.logEvent(actionName, eventBundle);
        }

        if (facebookLogger != null) {
            trackFacebookEvent(actionName, actionTitle);
        }

        // Piwik gets a post event only for constants that trackPost routes with true.
        if (isLargeTraffic) {
            trackPiwikEvent(actionName, actionTitle);
        }
    }

    private static void trackFacebookEvent(String actionName, String actionTitle) {
        if (facebookLogger == null) {
            return;
        }

        // With a title, it goes in the fb_description parameter; without one, only the bare event
        // name is logged.
        if (actionTitle != null) {
            Bundle eventBundle = new Bundle();
            eventBundle.putString("fb_description", actionTitle);
            facebookLogger.logEvent(actionName, eventBundle);
        } else {
            facebookLogger.logEvent(actionName);
        }
    }

    private static void trackPiwikEvent(String actionName, String actionTitle) {
        if (piwikTracker != null) {
            org.piwik.sdk.extra.TrackHelper.EventBuilder eventBuilder;
            // Matches by event name. Only PUSH_OPENED has that name, and only track routes it to
            // Piwik.
            if (actionName.equals(PUSH_OPENED.actionableEvent) && actionTitle != null) {
                // Keeps the leading digits of the title: "4711 Sale" gives "4711", and a title
                // starting with a non-digit gives an empty keyword.
                String campaignId = actionTitle.replaceFirst("[^0-9].*", "");
                eventBuilder = org.piwik.sdk.extra.TrackHelper.track(piwikCustomVariables
                        .toVisitVariables()
                        .set(org.piwik.sdk.QueryParams.CAMPAIGN_NAME, "apo")
                        .set(org.piwik.sdk.QueryParams.CAMPAIGN_KEYWORD, campaignId))
                        .event(categoryName, actionName);
            } else {
                eventBuilder = org.piwik.sdk.extra.TrackHelper.track(piwikCustomVariables.toVisitVariables()).event(categoryName, actionName);
            }

            if (actionTitle != null) {
                eventBuilder.name(actionTitle);
            }
            // Ties the event to the last tracked screen. Before any screen is tracked, no path is
            // sent.
            if (lastScreenPath != null) {
                eventBuilder.path(lastScreenPath);
            }
            ((org.piwik.sdk.extra.TrackHelper.BaseEvent) eventBuilder).with(piwikTracker);
        }
    }

    /**
     * Same fan-out as trackPostEvent, but the title is passed through as it is, with no post
     * fields.
     */
    private static void trackEvent(String actionName, String actionTitle, boolean isLargeTraffic) {
        if (firebaseAnalytics != null) {
            Bundle eventBundle = new Bundle();
            eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, categoryName);
            if (actionTitle != null) {
                eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, actionTitle);
            }
            firebaseAnalytics.logEvent(actionName, eventBundle);
        }

        if (facebookLogger != null) {
            trackFacebookEvent(actionName, actionTitle);
        }

        if (isLargeTraffic) {
            trackPiwikEvent(actionName, actionTitle);
        }
    }

    public static void setUserProperty(String userProperty, String value) {
        // Ignored until toggleUserProperties(true) has been called and Firebase exists.
        if (!setUserProperties || firebaseAnalytics == null) {
            return;
        }
        firebaseAnalytics.setUserProperty(userProperty, value);
    }

    public static void setUserProperty(String userProperty, int value) {
        // The number is sent as its decimal string; for example, 5 becomes "5".
        setUserProperty(userProperty, String.valueOf(value));
    }

    public static void setUserProperty(String userProperty, boolean value) {
        setUserProperty(userProperty, String.valueOf(value));
    }

    public static void clearUserId() {
        if (firebaseAnalytics == null) {
            return;
        }
        // Clears only the Firebase user id; the Piwik user id stays until setTrackedUserId changes
        // it.
        firebaseAnalytics.setUserId(null);
    }

    public static void toggleUserProperties(boolean value) {
        // Only gates later setUserProperty calls; properties already sent stay as they are.
        setUserProperties = value;
    }

    // ##### ACTIONABLE EVENTS ####################################################################

    public void track() {
        track(null);
    }

    public void track(String actionTitle) {
        // The first group also goes to Piwik. All others, including any new constant not listed
        // here, fall to default and reach only Firebase and Facebook.
        switch (this) {
            case EXTRA_CLICK:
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
            case RECOMMENDATION_VIEW:
            case RECOMMENDATION_GO:
            case PROMOTION_VIEW:
            case PROMOTION_GO:
            case SHOP_VIEW:
            case SHOP_GO:
            case COUPON_GO:
            case URL_GO:
            case ARTICLE_VIEW:
            case CONSULTING_VIEW:
            case OPEN_URL:
            case SEARCH:
            case PUSH_OPENED:
                trackEvent(this.actionableEvent, actionTitle, true);
                break;

            case LOGIN:
            case LOGOUT:
            case REGISTER:
            case LONG_CLICK:
            case APP_RATE:
            case APP_SHARE:
            case APP_CONTACT:
            case FAVORITE_ADD:
            case FAVORITE_REMOVE:
            case VOTE_PLUS:
            case VOTE_MINUS:
            case VOTE_COMMENT_PLUS:
            case VOTE_COMMENT_MINUS:
            case DEAL_SENT:
            case CONSULTATION_SENT:
            case CHAT_SENT:
            case COMMENT_SENT:
            case LIST_HOME:
            case LIST_DEALS:
            case LIST_BONUS_DEALS:
            case LIST_TOP_DEALS:
            case LIST_USER_DEALS:
            case LIST_FREE_DEALS:
            case LIST_COUPONS:
            case LIST_SHOPS:
            case LIST_MAGAZINE:
            case LIST_CONSULTING:
            case LIST_FAVORITES:
            case LIST_FEED:
            case LIST_FEED_FILTER:
            case LIST_RECOMMENDATIONS:
            case LIST_PROMOTIONS:
            case LIST_COMMENTS:
            case LIST_CHAT:
            case LIST_CATEGORY_DEALS:
            case LIST_CATEGORY_MAGAZINE:
            case LIST_CATEGORY_RECOMMENDATIONS:
            case NAVIGATETO_BONUSDEALS_VIA_DRAWER:
            case NAVIGATETO_BONUSDEALS_VIA_TAB:
            case NAVIGATETO_CONSULTING_VIA_DRAWER:
            case NAVIGATETO_CONSULTING_VIA_TAB:
            case LIST_AVAILABLE_VOUCHERS:
            case LIST_REDEEMED_VOUCHERS:
            case LIST_RECEIPTS:
            case DEAL_SHARE:
            case DETAIL_KEYWORD_ADDED:
            case DETAIL_KEYWORD_REMOVED:
            case FIXED_POST_VIEW:
            case FIXED_POST_SHARE:
            case FIXED_POST_GO:
            case BONUS_DEAL_SHARE:
            case TOP_DEAL_SHARE:
            case HOT_DEAL_SHARE:
            case USER_DEAL_SHARE:
            case RECOMMENDATION_SHARE:
            case PROMOTION_SHARE:
            case SHOP_SHARE:
            case COUPON_SHARE:
            case ARTICLE_SHARE:
            case CONSULTING_SHARE:
            case BOOKING_VIEW:
            case PROFILE_VIEW:
            case ACCOUNT_VIEW:
            case MERCHANTS_VIEW:
            case EBON_VIEW:
            case RECEIPT_VIEW:
            case VOUCHER_VIEW:
            case VOUCHER_RESERVE:
            case VOUCHER_DONATE:
            case VOUCHER_REJECT:
            case CASH_OUT:
            case CASH_OUT_SENT:
            case SHAKE:
            case CATEGORY_VIEW:
            case FILTER_SET:
            case FILTER_ENABLE:
            case FILTER_DISABLE:
            case PUSH_ENABLE:
            case PUSH_DISABLE:
            case NOTIFICATION_SHOWN:
            case PUSH_RECEIVED:
            case PUSH_FILTERED:
            case PUSH_SHOWN:
            case PUSH_VIEW:
            case PUSH_INOPERABLE:
            case OPEN_MENU:
            case OPEN_GURU:
            case OPEN_COMMENTS:
            case OPEN_PUSH_SETTINGS:
            case OPEN_SETTINGS:
            case OPEN_ANDROID_CHANNEL_SETTINGS:
            case OPEN_FACEBOOK:
            case OPEN_LINKED_APP:
            case RATING_GO:
            case RATING_DISMISS:
            case RATING_DISABLE:
            case SETTINGS_COUNTRY:
            case SETTINGS_CURRENCY:
            case SETTINGS_LOAD_AMOUNT:
            case SETTINGS_BROWSER:
            case SETTINGS_GRID:
            case SETTINGS_COMMENT_ORDER:
            case SETTINGS_SHOW_EXPIRED:
            case SETTINGS_CUSTOM_TABS:
            case SETTINGS_SHAKE:
            case SETTINGS_SHAKE_SENSITIVITY:
            case SETTINGS_TRACKING_ANONYMOUS:
            case SETTINGS_TRACKING_PSEUDONYMOUS:
            case SETTINGS_PUSH:
            case SETTINGS_PUSH_VIBRATION:
            case SETTINGS_PUSH_SOUND:
            case SETTINGS_PUSH_LED:
            case SETTINGS_PUSH_SLEEP:
            case SETTINGS_PUSH_SLEEP_FROM:
            case SETTINGS_PUSH_SLEEP_TILL:
            default:
                trackEvent(this.actionableEvent, actionTitle, false);
                break;
        }
    }

    public void trackPost(String category, String id, String title) {
        // Piwik routing differs from track: EXTRA_CLICK, SEARCH and PUSH_OPENED reach Piwik
        // through track but not through trackPost.
        switch (this) {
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
            case RECOMMENDATION_VIEW:
            case RECOMMENDATION_GO:
            case PROMOTION_VIEW:
            case PROMOTION_GO:
            case SHOP_VIEW:
            case SHOP_GO:
            case COUPON_GO:
            case URL_GO:
            case ARTICLE_VIEW:
            case CONSULTING_VIEW:
            case OPEN_URL:
                // The post is reported with its category, id and title, and Piwik receives it as
                // well.
                trackPostEvent(this.actionableEvent, category, id, title, true);
                break;

            case EXTRA_CLICK:
            case LOGIN:
            case LOGOUT:
            case REGISTER:
            case SEARCH:
            case LONG_CLICK:
            case APP_RATE:
            case APP_SHARE:
            case APP_CONTACT:
            case FAVORITE_ADD:
            case FAVORITE_REMOVE:
            case VOTE_PLUS:
            case VOTE_MINUS:
            case VOTE_COMMENT_PLUS:
            case VOTE_COMMENT_MINUS:
            case DEAL_SENT:
            case CONSULTATION_SENT:
            case CHAT_SENT:
            case COMMENT_SENT:
            case LIST_HOME:
            case LIST_DEALS:
            case LIST_BONUS_DEALS:
            case LIST_TOP_DEALS:
            case LIST_USER_DEALS:
            case LIST_FREE_DEALS:
            case LIST_COUPONS:
            case LIST_SHOPS:
            case LIST_MAGAZINE:
            case LIST_CONSULTING:
            case LIST_FAVORITES:
            case LIST_FEED:
            case LIST_FEED_FILTER:
            case LIST_RECOMMENDATIONS:
            case LIST_PROMOTIONS:
            case LIST_COMMENTS:
            case LIST_CHAT:
            case LIST_CATEGORY_DEALS:
            case LIST_CATEGORY_MAGAZINE:
            case LIST_CATEGORY_RECOMMENDATIONS:
            case NAVIGATETO_BONUSDEALS_VIA_DRAWER:
            case NAVIGATETO_BONUSDEALS_VIA_TAB:
            case NAVIGATETO_CONSULTING_VIA_DRAWER:
            case NAVIGATETO_CONSULTING_VIA_TAB:
            case LIST_AVAILABLE_VOUCHERS:
            case LIST_REDEEMED_VOUCHERS:
            case LIST_RECEIPTS:
            case DEAL_SHARE:
            case DETAIL_KEYWORD_ADDED:
            case DETAIL_KEYWORD_REMOVED:
            case FIXED_POST_VIEW:
            case FIXED_POST_SHARE:
            case FIXED_POST_GO:
            case BONUS_DEAL_SHARE:
            case TOP_DEAL_SHARE:
            case HOT_DEAL_SHARE:
            case USER_DEAL_SHARE:
            case RECOMMENDATION_SHARE:
            case PROMOTION_SHARE:
            case SHOP_SHARE:
            case COUPON_SHARE:
            case ARTICLE_SHARE:
            case CONSULTING_SHARE:
            case BOOKING_VIEW:
            case PROFILE_VIEW:
            case ACCOUNT_VIEW:
            case MERCHANTS_VIEW:
            case EBON_VIEW:
            case RECEIPT_VIEW:
            case VOUCHER_VIEW:
            case VOUCHER_RESERVE:
            case VOUCHER_DONATE:
            case VOUCHER_REJECT:
            case CASH_OUT:
            case CASH_OUT_SENT:
            case SHAKE:
            case CATEGORY_VIEW:
            case FILTER_SET:
            case FILTER_ENABLE:
            case FILTER_DISABLE:
            case PUSH_ENABLE:
            case PUSH_DISABLE:
            case NOTIFICATION_SHOWN:
            case PUSH_RECEIVED:
            case PUSH_FILTERED:
            case PUSH_SHOWN:
            case PUSH_OPENED:
            case PUSH_VIEW:
            case PUSH_INOPERABLE:
            case OPEN_MENU:
            case OPEN_GURU:
            case OPEN_COMMENTS:
            case OPEN_PUSH_SETTINGS:
            case OPEN_SETTINGS:
            case OPEN_ANDROID_CHANNEL_SETTINGS:
            case OPEN_FACEBOOK:
            case OPEN_LINKED_APP:
            case RATING_GO:
            case RATING_DISMISS:
            case RATING_DISABLE:
            case SETTINGS_COUNTRY:
            case SETTINGS_CURRENCY:
            case SETTINGS_LOAD_AMOUNT:
            case SETTINGS_BROWSER:
            case SETTINGS_GRID:
            case SETTINGS_COMMENT_ORDER:
            case SETTINGS_SHOW_EXPIRED:
            case SETTINGS_CUSTOM_TABS:
            case SETTINGS_SHAKE:
            case SETTINGS_SHAKE_SENSITIVITY:
            case SETTINGS_TRACKING_ANONYMOUS:
            case SETTINGS_TRACKING_PSEUDONYMOUS:
            case SETTINGS_PUSH:
            case SETTINGS_PUSH_VIBRATION:
            case SETTINGS_PUSH_SOUND:
            case SETTINGS_PUSH_LED:
            case SETTINGS_PUSH_SLEEP:
            case SETTINGS_PUSH_SLEEP_FROM:
            case SETTINGS_PUSH_SLEEP_TILL:
            default:
                // Post details still go to Firebase and Facebook, but not to Piwik.
                trackPostEvent(this.actionableEvent, category, id, title, false);
                break;
        }
    }

}
