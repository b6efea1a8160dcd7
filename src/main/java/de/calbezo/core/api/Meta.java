/*
 * Sets up app-wide state once, when constructed with the Application: it initializes GDPR,
 * installs listeners, starts PostDao, re-registers a stored push token, checks the app version and
 * sends user properties. An ActivityTracker counts started activities. The first start calls back,
 * starts MetaUpdateHandler's fetch and uploads the device; the last stop calls back, clears
 * pending work and saves item manager data. Meta and its MetaUpdateHandler share one
 * CompositeDisposable, so clearing it from either side cancels the subscriptions of both.
 * checkAppVersion must run before updateUserProperties, because a version upgrade re-arms the
 * one-time property upload.
 */
package de.calbezo.core.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRLocation;

import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ApiEndpoints;
import de.calbezo.core.api.dao.DeviceIds;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.MetaData;
import de.calbezo.core.api.push.PushManager;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.FileStore;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.UserProperties;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

public final class Meta {

    private static final String ITEM_MANAGER_FILE = "item_manager.dat";

    private final PushRepository pushRepository;
    private final AppMetaCallbacks callbacks;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final MetaUpdateHandler updateHandler;
    /**
     * Number of activities between start and stop; 0 means no activity is started.
     */
    private int startedActivityCount;

    public Meta(Application application,
                DataRepository dataRepository,
                PushRepository pushRepository,
                AppMetaCallbacks callbacks,
                AccountManager.Listener accountLoginListener,
                PushManager.RegistrationListener pushRegistrationListener,
                PushManager.NotificationClickResolver notificationClickResolver,
                PushManager.NotificationDeleteResolver notificationDeleteResolver) {
        this.pushRepository = pushRepository;
        GDPR.getInstance().init(application);
        startedActivityCount = 0;
        this.callbacks = callbacks;
        // Built before the tracker is registered because the tracker's callbacks use it. It
        // receives the same disposables container as Meta.
        this.updateHandler = new MetaUpdateHandler(disposables, callbacks, application.getApplicationContext(), dataRepository);

        application.registerActivityLifecycleCallbacks(new ActivityTracker());
        AccountManager.setListener(accountLoginListener);
        PostDao.initialize();
        PushManager.setListeners(pushRegistrationListener, notificationClickResolver, notificationDeleteResolver);
        // A stored token is sent again on every construction. The returned Device is ignored and
        // failures are only logged.
        if (DeviceIds.hasPushToken()) {
            disposables.add(pushRepository
                    .registerDevice(
                            DeviceIds.getPushToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(device -> {
                    }, AppLog::logException));
        }
        // createDeviceIfMissing, called inside checkAppVersion, stores a Device before
        // updateUserProperties reads one.
        checkAppVersion(application);
        updateUserProperties();
    }

    public static MetaData getStoredMetaData() {
        return Preferences.getObject(StringKeys.META_DATA, MetaData.class);
    }

    public static String getItemManagerFileName() {
        // The endpoint prefix keeps each backend's file separate; for example, prefix p yields
        // "p_item_manager.dat".
        return ApiEndpoints.getPrefix() + "_" + ITEM_MANAGER_FILE;
    }

    private void checkAppVersion(final Context context) {
        createDeviceIfMissing();
        final int key = StringKeys.APP_VERSION;
        int previousVersion = Preferences.getInt(key);
        final int newVersion = AppInfo.getVersionCode(context);
        final boolean consentUnknown = GDPR.getInstance().getConsentState().getConsent() == GDPRConsent.UNKNOWN;
        final boolean isLoggedIn = AccountManager.isLoggedIn();

        // A logged-in user with no recorded consent is recorded as NO_CONSENT for the current
        // version. This repeats on every construction while consent stays unknown.
        if (consentUnknown && isLoggedIn) {
            postConsentEvent(newVersion);
        }

        // Runs only when the installed version code has risen, for example from 41 stored to 42
        // installed. The same version or a lower one changes nothing.
        if (newVersion > previousVersion) {
            Preferences.setInt(key, newVersion);
            // A stored version above 0 marks an upgrade rather than a first run, so only upgrades
            // queue the update notice that dispatchMetaUpdate shows.
            if (previousVersion > 0) {
                Preferences.setBoolean(StringKeys.UPDATE_NOTICE_PENDING, true);
            }
            Preferences.remove(StringKeys.RESET_ON_UPDATE);
            // Clearing this flag makes updateUserProperties, which runs right after in the
            // constructor, send the properties again for the new version.
            Preferences.setBoolean(StringKeys.USER_PROPERTIES_SENT, false);
            Preferences.remove("GOOGLE_CLOUD_MESSAGING_TOKEN_REGISTERED");
            // Sends the device that was stored, or created, at the start of this method.
            updatePushDevice();
        }
    }

    /**
     * Writes PostDao's item manager data to the prefixed file; this is called when the last
     * activity stops.
     */
    public static void saveItemManagerData() {
        FileStore.writeObject(getItemManagerFileName(), PostDao.getItemManagerData());
    }

    private void postConsentEvent(final int appVersion) {
        // NO_CONSENT with an undefined location, the current time and the installed version code.
        final GDPRConsentState event = new GDPRConsentState(
                GDPRConsent.NO_CONSENT,
                GDPRLocation.UNDEFINED,
                System.currentTimeMillis(),
                appVersion);
        GDPR.getInstance().setConsent(event);
    }

    private void createDeviceIfMissing() {
        // A Device is built only when none is stored, so existing flags and filters are never
        // overwritten here.
        if (DeviceIds.getDevice() == null) {
            Device device = new Device(null);
            device.setPushEnabled(PushManager.isPushEnabled());
            if (AppVariant.isFeedEnabled()) {
                device.setFlag("manual_push_enabled", FilterDefaults.isEnabled("manual_push_enabled"));
                device.setFlag("term_filter_enabled", FilterDefaults.isEnabled("term_filter_enabled"));
                if (AppVariant.hasFeedCategories()) {
                    device.setFlag("keyword_filter_enabled", FilterDefaults.isEnabled("keyword_filter_enabled"));
                    // Filter ids for both types must be numeric strings. Long.parseLong throws
                    // otherwise, and the exception escapes the constructor.
                    final String[] filterKeys = {"category", "userdealcat"};
                    for (String key : filterKeys) {
                        for (final String k : DeviceIds.getFilteredIds(key)) {
                            device.addFilteredCategory(Long.parseLong(k), key);
                        }
                    }
                }
            }
            DeviceIds.setDevice(device);
        }
    }

    private void updateUserProperties() {
        if (AppVariant.useUserProperties()) {
            final int key = StringKeys.USER_PROPERTIES_SENT;
            // Guarded by a flag so the properties go out once per app version; checkAppVersion
            // resets the flag on upgrade.
            if (!Preferences.getBoolean(key, false)) {
                Action.clearUserId();
                final String consent = GDPR.getInstance().getConsentState().getConsent().name();
                Action.setUserProperty("gdpr_consent", consent);
                final boolean loggedIn = AccountManager.isLoggedIn();
                Action.setUserProperty("logged_in", loggedIn);
                final String listLayout = Preferences.isGridLayout() ? "grid" : "list";
                Action.setUserProperty("settings_list_layout", listLayout);
                Action.setUserProperty("show_expired_deals", Preferences.isShowExpiredDeals());

                // With no stored device, the device-based properties are skipped, yet the flag
                // below is still set, so they wait for the next upgrade.
                final Device device = DeviceIds.getDevice();
                if (device != null) {
                    Action.setUserProperty("notifications_enabled", device.isNotificationsEnabled());
                    Action.setUserProperty("notifications_dnd", device.getDoNotDisturb());
                    if (AppVariant.isFeedEnabled()) {
                        final int mode1Key = StringKeys.KEYWORD_FILTER_MODE;
                        // Each of the three feed modes combines a stored preference, with a
                        // per-key default, and the matching device opt-in flag into one property
                        // value. Only the keyword mode also reports a count, which is 0 when the
                        // keyword list is null.
                        boolean mode1 = Preferences.getBoolean(mode1Key, FilterDefaults.getDefault(mode1Key));
                        boolean optIn1 = device.getFlag("keyword_filter_enabled", FilterDefaults.isEnabled("keyword_filter_enabled"));
                        int count1 = device.getKeywords() != null ? device.getKeywords().size() : 0;
                        Action.setUserProperty("myfeed_keyword_mode", UserProperties.getMyFeedModeValue(mode1, optIn1));
                        Action.setUserProperty("myfeed_keyword_count", count1);

                        final int mode2Key = StringKeys.EDITOR_CHOICE_MODE;
                        boolean mode2 = Preferences.getBoolean(mode2Key, FilterDefaults.getDefault(mode2Key));
                        boolean optIn2 = device.getFlag("manual_push_enabled", FilterDefaults.isEnabled("manual_push_enabled"));
                        Action.setUserProperty("myfeed_editorchoice_mode", UserProperties.getMyFeedModeValue(mode2, optIn2));

                        final int mode3Key = StringKeys.CATEGORY_FILTER_MODE;
                        boolean mode3 = Preferences.getBoolean(mode3Key, FilterDefaults.getDefault(mode3Key));
                        boolean optIn3 = device.getFlag("term_filter_enabled", FilterDefaults.isEnabled("term_filter_enabled"));
                        Action.setUserProperty("myfeed_category_mode", UserProperties.getMyFeedModeValue(mode3, optIn3));
                    }
                }
                Preferences.setBoolean(key, true);
            }

        }
    }

    private void updatePushDevice() {
        // Uploads the current device off the main thread, ignores the result and logs errors. Its
        // subscription lives in the shared container, so a pause can cancel it.
        disposables.add(pushRepository.updateDevice(DeviceIds.getDevice())
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(device -> {
                }, AppLog::logException));
    }

    /** Counts started activities to detect when the app enters the foreground or the background. */
    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Android starts the next activity before stopping the previous one, so moving from A
            // to B counts 1, 2, 1 and never takes the 0 to 1 branch again.
            startedActivityCount++;
            if (startedActivityCount == 1) {
                if (callbacks != null) {
                    callbacks.onFirstActivityStarted(activity);
                }
                // The metadata fetch starts only on this transition, not on every resume.
                updateHandler.subscribe();
                updatePushDevice();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Any activity pausing clears the shared container, which cancels the metadata work
            // and Meta's push calls alike. They start again only at the next 0 to 1 transition.
            updateHandler.disposeSubscriptions();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount--;
            // Last stop: clear() cancels pending work while keeping the container usable for the
            // next foreground start.
            if (startedActivityCount == 0) {
                if (callbacks != null) {
                    callbacks.onLastActivityStopped(activity);
                }
                if (disposables != null && !disposables.isDisposed()) {
                    disposables.clear();
                }
                saveItemManagerData();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
