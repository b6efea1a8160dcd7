package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;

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

import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.details.PostDetailActivity;

/** J37: shaking the phone on the main screen opens a random deal. */
@RunWith(RobolectricTestRunner.class)
public class ShakeForChinaGadgetsTest extends ProgramTest {

	@Test
	public void shakeOpensARandomDeal() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager phone = Shadows.shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		phone.addSensor(accelerometer);
		MainActivity main = TestHost.launch();
		Shadows.shadowOf(main).getNextStartedActivity();

		for (int i = 0; i < 8; i++) {
			phone.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, i % 2 == 0 ? 30f : -30f}).build());
			Thread.sleep(120);
		}
		PostDetailActivity deal = TestHost.follow(main);

		assertEquals("global_posts", deal.getIntent().getStringExtra("text"));
	}
}
