/*
 * Exercises the push settings screen against the local push server. openPushSettings registers the
 * device by delivering a Firebase token, then reaches the screen through MainActivity and the
 * settings screen. The tests toggle the push preference and check the device held by FilterDao,
 * the stored preference and the switch widget. A call the server refuses must roll the value back,
 * a second tap during an update must be ignored, and a push for an unticked category must post no
 * notification.
 */
package de.calbezo.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.widget.ListView;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.QueuedWork;
import de.calbezo.app.Screens;
import de.calbezo.app.TestHost;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.FilterDao;
import de.calbezo.core.api.push.PushReceiverService;
import de.calbezo.core.base.Prefs;

/** Push settings, reached from the settings, turn push off on the push server's device; unticked categories get no push. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest extends ProgramTest {

	@Test
	public void switchingPushOffUpdatesTheDevice() {
		PushSettingsActivity pushSettings = openPushSettings();

		Screens.tapPreference(pushSettings, R.string.key_push);
		// the screen sends the change a moment later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		// Polls until the device held by FilterDao reports push disabled; a local preference write
		// alone would not show that the server took the change.
		TestHost.await(() -> !FilterDao.getDevice().isPushEnabled());

		// The default true makes the check fail if the key was never written, not only if it
		// stayed on.
		assertFalse(Prefs.getBoolean(R.string.key_push, true));
	}

	@Test
	public void aSwitchThePushServerRefusedShowsItsOldStateAgain() throws Exception {
		PushSettingsActivity pushSettings = openPushSettings();
		TwoStatePreference push = (TwoStatePreference) pushSettings.findPreference(pushSettings.getString(R.string.key_push));
		// The state is read before the tap, so the test holds whichever value the seed leaves push
		// in.
		boolean before = push.isChecked();
		TestHost.stopServer(); // the push server can't be reached
		try {
			Screens.tapPreference(pushSettings, R.string.key_push);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			TestHost.await(() -> push.isChecked() == before); // the tap showed the new value at once; the failure shows the old one again
		} finally {
			// The finally block brings the server back even when the wait above fails.
			TestHost.startServer();
		}

		// The default is the opposite of before, so a missing key fails the check; the stored
		// value, not only the shown one, must be rolled back.
		assertEquals(before, Prefs.getBoolean(R.string.key_push, !before));
	}

	/** Push settings, reached from the settings, with the install's device registered. */
	private static PushSettingsActivity openPushSettings() {
		MainActivity main = TestHost.launch();
		// Firebase hands the fresh install its token, which registers the device
		FirebaseMessagingService.deliverNewToken(main, PushReceiverService.class);
		// Registration is asynchronous; an id on the device shows that the server has answered.
		TestHost.await(() -> FilterDao.getDevice() != null && FilterDao.getDevice().getId() != null);
		assertTrue(FilterDao.getDevice().isPushEnabled());
		SettingsActivity settings = Screens.openSettings(main);
		Preference push = settings.findPreference(settings.getString(R.string.key_push));
		// The preference's click listener is called directly rather than clicking a list row, and
		// TestHost.follow then returns the activity that listener started.
		push.getOnPreferenceClickListener().onPreferenceClick(push);
		return TestHost.follow(settings);
	}

	@Test
	public void pushSwitchTappedAgainDuringTheUpdateShowsTheKeptValue() {
		PushSettingsActivity pushSettings = openPushSettings();
		boolean before = pushSwitch(pushSettings).isChecked();

		pushSwitch(pushSettings).performClick();
		// a second tap while the first change is still being sent is refused
		pushSwitch(pushSettings).performClick();

		// Both the preference and the widget must still show !before, the value set by the first
		// tap, so the refused second tap left no trace.
		assertEquals(!before, ((TwoStatePreference) pushSettings.findPreference(pushSettings.getString(R.string.key_push))).isChecked());
		assertEquals(!before, pushSwitch(pushSettings).isChecked());
	}

	/** The switch widget in the push row of the push settings list. */
	private static Switch pushSwitch(PushSettingsActivity screen) {
		ListView list = screen.findViewById(android.R.id.list);
		// The push row is taken to be the first child of the list; if rows are reordered, this
		// lookup finds another switch or none.
		return Screens.find(list.getChildAt(0), Switch.class);
	}

	@Test
	@Config(shadows = QueuedWork.class)
	public void pushOfAnUntickedCategoryIsNotShown() throws Exception {
		MainActivity main = TestHost.launch();
		SettingsActivity settings = Screens.openSettings(main);
		Preference categories = settings.findPreference(settings.getString(R.string.key_basic_categories));
		categories.getOnPreferenceClickListener().onPreferenceClick(categories);
		CategoryFilterActivity filter = TestHost.follow(settings);
		// The category list loads asynchronously, so the test waits for a row titled Mode before
		// it scans the rows.
		Screens.awaitAny(filter, Collections.singleton("Mode"));
		RecyclerView list = Screens.find(filter.getWindow().getDecorView(), RecyclerView.class);
		// Only rows already laid out are children of the RecyclerView; each one that shows Mode is
		// clicked to untick that category.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Screens.texts(list.getChildAt(i)).contains("Mode")) {
				list.getChildAt(i).performClick();
			}
		}

		// The message is handed straight to PushReceiverService, with no network involved; its
		// data names category 104 and a post id.
		FirebaseMessagingService.deliver(main, PushReceiverService.class, new RemoteMessage.Builder("device")
				.addData("type", "wp_post").addData("post_id", "1004").addData("post_type", "post").addData("id", "78")
				.addData("category_ids", "104").addData("message", "Kaffeemaschine stark reduziert fuer 28.39 Euro").build());
		// Runs the queued work, so any notification the receiver would post exists before the
		// count.
		QueuedWork.runAll();

		assertEquals(0, shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
	}
}
