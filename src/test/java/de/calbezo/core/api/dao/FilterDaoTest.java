/*
 * Registers the install's device on the push server through FilterDao.updateDevice, as a new push
 * token does. It checks that the device id is kept and that a later token updates the same device.
 * registerToken stores the token in Prefs, then waits for the callback to fill answer. fetchDevice
 * reads the device back to confirm the token the server holds.
 */
package de.calbezo.core.api.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.octo.android.robospice.persistence.exception.SpiceException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.base.Prefs;

/** The device and its push token registered on the push server, as a new token and the foreground sync do it. */
@RunWith(RobolectricTestRunner.class)
public class FilterDaoTest extends ProgramTest {

	private Application app;
	/**
	 * Filled by the device callbacks; reset to null before each call, so a wait sees only the new
	 * answer.
	 */
	private Device answer;

	@Before
	public void start() {
		app = TestHost.startProgram();
		TestHost.startApi(app);
	}

	/** What PushReceiverService.onNewToken and registerPushToken do with a new token. */
	private Device registerToken(String token) {
		// The token is stored in Prefs before updateDevice, which takes no token argument.
		Prefs.putString(R.string.key_push_token, token);
		answer = null;
		FilterDao.updateDevice(app, FilterDao.getDevice(), new FilterDao.DeviceCallback() {
			@Override
			public void onSuccess(Device device, boolean fromCache) {
				answer = device;
			}

			@Override
			public void onFailure(SpiceException error) {
				// A failure throws inside the callback rather than leaving the wait to time out.
				throw new AssertionError("device not registered", error);
			}
		});
		TestHost.await(() -> answer != null);
		return answer;
	}

	@Test
	public void aNewTokenRegistersTheDeviceAndALaterTokenUpdatesIt() {
		assertNotNull("the program keeps a local device from its first start", FilterDao.getDevice());
		// A local device exists, but hasDevice stays false until the server has registered it.
		assertFalse(FilterDao.hasDevice());

		Device created = registerToken("fcm-token-1");
		assertTrue(FilterDao.hasDevice());
		assertEquals(created.getId(), FilterDao.getDeviceId());
		// the quiet hours come back without seconds, as the settings show them
		assertEquals(app.getString(R.string.settings_push_sleep_time_from_default), Prefs.getString(R.string.key_push_sleep_from));
		assertEquals(app.getString(R.string.settings_push_sleep_time_till_default), Prefs.getString(R.string.key_push_sleep_till));

		registerToken("fcm-token-2");
		assertEquals("the same device is updated", created.getId(), FilterDao.getDeviceId());
		// answer is cleared, so the wait below passes only on the fetch's reply.
		answer = null;
		FilterDao.fetchDevice(app, false, new FilterDao.DeviceCallback() {
			@Override
			public void onSuccess(Device device, boolean fromCache) {
				answer = device;
			}
		});
		TestHost.await(() -> answer != null);
		assertEquals(created.getId(), answer.getId());
		// The token is read from the device's JSON form, built with the API's Gson settings, under
		// its serialised name token.
		assertEquals("fcm-token-2", Api.gsonBuilder.create().toJsonTree(answer).getAsJsonObject().get("token").getAsString());
	}
}
