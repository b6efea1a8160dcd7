/*
 * Sends the Play Store install-referrer broadcast to the app's package and checks that the
 * measurement receiver recorded the referrer string unchanged.
 */
package de.calbezo.core.base;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.measurement.AppMeasurementInstallReferrerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.os.Looper;

/** The Play Store's install-referrer broadcast reaches the measurement receiver. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

	@Test
	public void referrerBroadcastIsForwarded() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage("de.calbezo.app").putExtra("referrer", "utm_source=ddandroid&utm_medium=menu"));
		// The broadcast is delivered on the main looper, so the looper is idled before the test
		// reads what the receiver recorded.
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		assertEquals("utm_source=ddandroid&utm_medium=menu", AppMeasurementInstallReferrerReceiver.getRecordedReferrer());
	}
}
