/*
 * Registers an accelerometer with the shadow sensor manager, launches the main screen, and sends
 * eight alternating z-axis readings. By default a PostDetailActivity with text global_posts
 * follows. After the shake preference is tapped in settings and the main screen is relaunched,
 * nothing starts.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.Screens;
import de.calbezo.app.TestHost;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.settings.SettingsActivity;

/** Shaking the phone on the main screen opens a random deal, unless the settings' shake switch is off. */
@RunWith(RobolectricTestRunner.class)
public class ShakeForChinaGadgetsTest extends ProgramTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets fresh fields and adds the
	 * sensor before launching.
	 */
	private final ShadowSensorManager phone = Shadows.shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Test
	public void shakeOpensARandomDeal() throws Exception {
		phone.addSensor(accelerometer);
		MainActivity main = TestHost.launch();
		Shadows.shadowOf(main).getNextStartedActivity();

		shake();
		PostDetailActivity deal = TestHost.follow(main);

		assertEquals("global_posts", deal.getIntent().getStringExtra("text"));
	}

	@Test
	public void shakeSwitchedOffOpensNothing() throws Exception {
		phone.addSensor(accelerometer);
		MainActivity main = TestHost.launch();
		SettingsActivity settings = Screens.openSettings(main);
		Screens.tapPreference(settings, R.string.key_basic_shake);
		TestHost.finishActivities();
		main = TestHost.launch();
		Shadows.shadowOf(main).clearNextStartedActivities();

		shake();
		// Idling the main looper and sleeping in turn, for about a second in all, gives a request
		// on another thread time to return before the null check.
		for (int i = 0; i < 20; i++) { // time enough for the random deal's request
			Screens.idleFor(50);
			Thread.sleep(50);
		}

		assertNull(Shadows.shadowOf(main).getNextStartedActivity());
	}

	private void shake() throws InterruptedException {
		for (int i = 0; i < 8; i++) {
			// Alternates +30 and -30 on the z axis, about three times gravity, eight times over.
			phone.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, i % 2 == 0 ? 30f : -30f}).build());
			// 120 ms between readings spreads the eight over about 960 ms.
			Thread.sleep(120);
		}
	}
}
