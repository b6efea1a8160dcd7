/*
 * Builds the main settings screen from its XML and connects each item to navigation, tracking or a
 * restart. Showing expired deals and changing the country also clear stored posts or set the
 * country before the restart runs. Push settings are opened for a result, so this screen closes
 * too when that screen returns RESULT_OK. Tapping the version entry repeatedly copies the push
 * token and shows a test notification.
 */
package de.calbezo.app.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;

import de.calbezo.app.R;
import de.calbezo.app.main.OnboardingActivity;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.push.PushNotifier;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.ClipboardHelper;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.BaseSettingsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen with several categories.
 *
 */
public class SettingsActivity extends BaseSettingsActivity {

	/**
	 * Counts taps on the version entry. It is reset after each fourth tap.
	 */
	private int tapCount = 0;

	@Override protected int getPreferencesXmlRes() {
        return R.xml.settings;
    }

	@Override protected int getToolbarTitle() {
        return R.string.menu_settings;
    }

	@Override protected int getNavigationIconRes() {
		return AppVariant.is(AppVariant.HOLIDAY_GURU) ? R.drawable.ic_arrow_back_white_24dp : super.getNavigationIconRes();
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		if (AppVariant.is(AppVariant.HOLIDAY_GURU) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.BLACK);
		}
		// Started for a result so that onActivityResult can close this screen as well.
		setClickListener(R.string.key_push, this::openPushSettings);
		setClickListener(R.string.key_onboarding, this::openOnboarding);
		setClickListener(R.string.key_basic_categories, this::openCategoryFilter);
		setChangeListener(R.string.key_basic_show_expired, new RestartPreferenceListener(TrackingEvent.SETTINGS_SHOW_EXPIRED) {
			@Override public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Stored posts are cleared before the restart, so the feed reloads with the new
				// expired-deals setting.
				DealRepository.clearAllPosts();
				return super.onPreferenceChange(preference, newValue);
			}
		});
        setPreferenceRestart(R.string.key_basic_grid, TrackingEvent.SETTINGS_GRID);
        setPreferenceRestart(R.string.key_basic_comments_ascending, TrackingEvent.SETTINGS_COMMENT_ORDER);
        setPreferenceRestart(R.string.key_basic_custom_tabs, TrackingEvent.SETTINGS_CUSTOM_TABS);
		setPreferenceTracking(R.string.key_basic_shake, TrackingEvent.SETTINGS_SHAKE);
		setPreferenceTracking(R.string.key_basic_shake_sensitivity, TrackingEvent.SETTINGS_SHAKE_SENSITIVITY);
		setChangeListener(R.string.key_tracking_personalized, (preference, newValue) -> {
			// Applied at once, without a restart. Returning true stores the new value.
			TrackingEvent.setPseudonymousTrackingEnabled((Boolean) newValue);
			return true;
		});
		setChangeListener(R.string.key_basic_country, new RestartPreferenceListener(TrackingEvent.SETTINGS_COUNTRY) {
			@Override public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The country is set before the restart listener runs.
				CountryDao.setCountry(newValue.toString());
				return super.onPreferenceChange(preference, newValue);
			}
		});
		Preference versionPreference = findPreferenceForRes(R.string.key_app_version);
		if (versionPreference != null) {
			// Shows the version name followed by the version code in parentheses.
			versionPreference.setSummary(AppInfo.getVersionName(this) + " (" + AppInfo.getVersionCode(this) + ")");
			versionPreference.setOnPreferenceClickListener(this::onVersionClicked);
		}
    }

	private boolean openPushSettings(Preference preference) {
		startActivityForResult(createIntent(PushSettingsActivity.class), PushSettingsActivity.REQUEST_CODE_PUSH_SETTINGS);
		return true;
	}

	private boolean openOnboarding(Preference preference) {
		startActivity(createIntent(OnboardingActivity.class));
		return true;
	}

	private boolean openCategoryFilter(Preference preference) {
		startActivity(createIntent(CategoryFilterActivity.class));
		return true;
	}

	private boolean onVersionClicked(Preference preference) {
		// The first three taps raise the count from 0 to 3. The fourth tap copies the token, sends
		// the notification and resets the count to 0.
		if (tapCount < 3) {
			tapCount++;
		} else {
			// Copy to clip board
			ClipboardHelper.copyToClipboard(getApplicationContext(), Prefs.getString(R.string.key_push_token), "FCM token");
			// Send test notification
			sendTestNotification();
			tapCount = 0;
		}
		return true;
	}

	private void sendTestNotification() {
		// Each list entry becomes one line of the test notification.
		List<String> lines = new ArrayList<>();
		lines.add("*Testlauf* Deine");
		lines.add("[Hallo] Benachrichtigungen");
		lines.add("[VORBEI] Funktionieren");
		lines.add("Offenbar richtig.");

		// Uses the same content and dismiss intent factories as real pushes, with an empty URL.
		PushNotifier.showNotification(getApplicationContext(), PushNotifier.getContentIntentFactory().createIntentForUrl(this, ""), PushNotifier.getDismissIntentFactory().createIntent(this),
				"Title",
				null,
				null, R.drawable.notification_icon, lines);
	}

    @Override protected void onStart() {
        super.onStart();
        TrackingEvent.OPEN_SETTINGS.track();
    }

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK means the user chose the feed filter in push settings, so this screen is
		// closed too.
		if (requestCode == PushSettingsActivity.REQUEST_CODE_PUSH_SETTINGS && resultCode == RESULT_OK) {
			finish();
		}
	}
}
