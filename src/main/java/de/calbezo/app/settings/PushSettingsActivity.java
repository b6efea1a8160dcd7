/*
 * Builds the push notification settings screen and keeps a Device object in step with the server.
 * Each bound preference change is written to the server after a short delay, and it is rolled back
 * locally if the update fails. On Android O and later, sound, vibration and LED are handed to the
 * system channel settings. On older versions they are shown as in-app preferences. The feed-filter
 * item closes this screen with RESULT_OK, so SettingsActivity also finishes. The filter screen is
 * then opened on whichever activity is still active.
 */
package de.calbezo.app.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.provider.Settings;

import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.PostTypes;
import de.calbezo.core.api.dao.FilterDao;
import de.calbezo.core.api.dao.FilterDao.DeviceCallback;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.push.PushNotifier;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.BaseSettingsActivity;

/**
 * Push notification settings
 *
 */
public class PushSettingsActivity extends BaseSettingsActivity {

    /**
     * SettingsActivity uses this code to start the screen and to recognise its RESULT_OK.
     */
    public final static int REQUEST_CODE_PUSH_SETTINGS = 77;
    Device settings; // local push settings
    /**
     * Set while a server update is pending. Any further bound change is rejected until the update
     * succeeds or fails.
     */
    boolean applyInProgress;
    /**
     * Stays null on Android O and later, so onPause and onActivityResult skip the sound preference
     * there.
     */
    private PushSoundPreference pushSoundPreference;

    @Override protected int getPreferencesXmlRes() {
        return R.xml.push_settings;
    }

    @Override protected int getToolbarTitle() {
        return R.string.menu_push_settings;
    }

    @Override protected int getNavigationIconRes() {
        return AppVariant.is(AppVariant.HOLIDAY_GURU) ? R.drawable.ic_arrow_back_white_24dp : super.getNavigationIconRes();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppVariant.is(AppVariant.HOLIDAY_GURU) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        // The value from getDevice() is used right away and replaced when the fetch returns. While
        // it is null, bound changes skip server sync.
        settings = FilterDao.getDevice();
        // Refresh settings
        FilterDao.fetchDevice(this, true, new DeviceCallback() {
            @Override public void onSuccess(Device device, boolean fromCache) {
                settings = device;
            }
        });
        bindChangeListener(R.string.key_push, TrackingEvent.SETTINGS_PUSH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android channels
            if (PushNotifier.ensureDefaultChannel(this)) {
                // If ensureDefaultChannel returns false, the system settings shortcut is disabled
                // instead.
                setClickListener(R.string.key_push_android_settings, this::openChannelSettings);
            } else {
                findPreferenceForRes(R.string.key_push_android_settings).setEnabled(false);
            }
        } else {
            // Manual
            setPreferenceTracking(R.string.key_push_vibration, TrackingEvent.SETTINGS_PUSH_VIBRATION);
            pushSoundPreference = (PushSoundPreference)findPreferenceForRes(R.string.key_push_sound);
            setPreferenceTracking(R.string.key_push_sound, TrackingEvent.SETTINGS_PUSH_SOUND);
            setPreferenceTracking(R.string.key_push_led, TrackingEvent.SETTINGS_PUSH_LED);
        }
        // Night sleep
        bindChangeListener(R.string.key_push_sleep, TrackingEvent.SETTINGS_PUSH_SLEEP);
        bindChangeListener(R.string.key_push_sleep_from, TrackingEvent.SETTINGS_PUSH_SLEEP_FROM);
        bindChangeListener(R.string.key_push_sleep_till, TrackingEvent.SETTINGS_PUSH_SLEEP_TILL);
        // Additional filters
        setClickListener(R.string.key_filter_categories, this::openCategoryFilter);
        setClickListener(R.string.key_push_tags, this::openTagFilter);
        setClickListener(R.string.key_push_filter, this::onFilterClicked);
    }

    private boolean openChannelSettings(Preference preference) {
        TrackingEvent.OPEN_ANDROID_CHANNEL_SETTINGS.track();
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getApplication().getPackageName());
        // The channel id passed here selects which notification channel's system page is opened.
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, "TMX_default");
        startActivity(intent);
        return true;
    }

    private boolean openCategoryFilter(Preference preference) {
        startActivity(createIntent(CategoryFilterActivity.class));
        return true;
    }

    private boolean openTagFilter(Preference preference) {
        startActivity(createIntent(TagFilterActivity.class));
        return true;
    }

    /**
     * Finishes at once with RESULT_OK, which also makes SettingsActivity finish. The filter screen
     * is posted 500 ms later.
     */
    private boolean onFilterClicked(Preference preference) {
        new Handler().postDelayed(PushSettingsActivity::showFeedFilterScreen, 500);
        // Finish activity and return
        setResult(Activity.RESULT_OK);
        finish();
        return true;
    }

    /**
     * Static, so the delayed runnable holds no reference to the finished activity. It asks every
     * active activity to show the feed filter.
     */
    private static void showFeedFilterScreen() {
        ActivityEvent.SHOW_SCREEN.postToActiveActivities(null, Screen.PAGE_FEED_FILTER.toIntent());
    }

    @Override protected void onStart() {
        super.onStart();
        TrackingEvent.OPEN_PUSH_SETTINGS.track();
    }

    @Override
    protected void onPause() {
        // Stops any ringtone preview that is still playing when the screen leaves the foreground.
        if (pushSoundPreference != null) pushSoundPreference.releasePlayer();
        super.onPause();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sound preference handles the ringtone picker's result and ignores other request
        // codes.
        if (pushSoundPreference != null) pushSoundPreference.onRingtonePicked(requestCode, resultCode, data);
    }

    /**
     * A listener to synchronize local settings with the server.
     *
     */
    private void bindChangeListener(int preferenceRes, TrackingEvent trackedEvent) {
        // Preferences missing from the XML are skipped silently.
        Preference pref = findPreferenceForRes(preferenceRes);
        if (pref != null) {
            pref.setOnPreferenceChangeListener(new TrackingPreferenceListener(trackedEvent) {
                @Override public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                    if (settings != null) {
                        // Returning false rejects the new value, so the preference keeps its old
                        // state while another update is pending.
                        if (applyInProgress) {
                            return false;
                        }
                        // Holds the value from before the change. It is captured because the
                        // listener runs before the preference stores newValue, and onFailure needs
                        // it to roll back.
                        final Object currentState;
                        if (preference instanceof TwoStatePreference) {
                            currentState = ((TwoStatePreference)preference).isChecked();
                        } else if (preference instanceof TimePreference) {
                            currentState = ((TimePreference)preference).getTimeString();
                        } else {
                            // Preferences that are neither switches nor time pickers get the base
                            // listener only, with no server sync.
                            return super.onPreferenceChange(preference, newValue);
                        }
                        if (trackedEvent == TrackingEvent.SETTINGS_PUSH) {
                            settings.setPushEnabled(newValue == Boolean.TRUE);
                        }
                        // When push is switched on and all three push sources are off, manual push
                        // is turned on. Otherwise enabling push would have nothing to deliver.
                        if (trackedEvent == TrackingEvent.SETTINGS_PUSH && newValue == Boolean.TRUE) {
                            // If none of the other push paths are enabled, enable all deals manually
                            if (!settings.getSettingFlag("manual_push_enabled", PostTypes.isManualPushEnabled("manual_push_enabled")) &&
                                    !settings.getSettingFlag("term_filter_enabled", PostTypes.isManualPushEnabled("term_filter_enabled")) &&
                                    !settings.getSettingFlag("keyword_filter_enabled", PostTypes.isManualPushEnabled("keyword_filter_enabled"))) {
                                settings.putSettingFlag("manual_push_enabled", true);
                            }
                        }
                        // The flag is set before posting, so the rejection check above covers the
                        // 10 ms delay and the network call.
                        applyInProgress = true;
                        // Apply the change after a short delay
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override public void run() {
                                // Sends the whole local settings object, and the server's reply
                                // replaces it on success.
                                FilterDao.updateDevice(PushSettingsActivity.this, settings, new DeviceCallback() {
                                    @Override public void onSuccess(Device device, boolean fromCache) {
                                        applyInProgress = false;
                                        settings = device;
                                        // The base listener's work runs only after the server
                                        // accepts the change.
                                        callSuperPreferenceChange(preference, newValue);
                                        // Other activities are told that the device settings
                                        // changed.
                                        ActivityEvent.UPDATE_DEVICE.postToActiveActivities(null, null);
                                        if (trackedEvent == TrackingEvent.SETTINGS_PUSH) {
                                            TrackingEvent.setUserProperty("notifications_enabled", device.isPushEnabled());
                                        } else if (trackedEvent == TrackingEvent.SETTINGS_PUSH_SLEEP) {
                                            TrackingEvent.setUserProperty("notifications_dnd", device.getNightSleepEnabled().booleanValue());
                                        }
                                    }
                                    @Override public void onFailure(SpiceException error) {
                                        applyInProgress = false;
                                        // Reloads the settings object with FilterDao.getDevice(),
                                        // dropping the local edit. For switches, both the stored
                                        // boolean and the visible state are reset. Time
                                        // preferences only have their stored string reset.
                                        settings = FilterDao.getDevice();
                                        if (preference instanceof TwoStatePreference) {
                                            Prefs.putBoolean(preferenceRes, currentState == Boolean.TRUE);
                                            ((TwoStatePreference)preference).setChecked(currentState == Boolean.TRUE);
                                        } else {
                                            Prefs.putString(preferenceRes, currentState.toString());
                                        }
                                    }
                                });
                            }
                        }, 10);
                    } else {
                        return super.onPreferenceChange(preference, newValue);
                    }
                    // Returning true lets the preference store and show newValue at once, before
                    // the server has answered.
                    return true;
                }
                // Code inside the nested DeviceCallback cannot reach this listener's super
                // implementation directly, because super there refers to the callback's own
                // superclass. This named method gives it a way to call it.
                final void callSuperPreferenceChange(Preference preference, Object newValue) { super.onPreferenceChange(preference, newValue); }
            });
        }
    }
}
