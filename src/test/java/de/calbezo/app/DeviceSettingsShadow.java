package de.calbezo.app;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * The device's part of the host: every Android device has an ANDROID_ID from its first boot, which
 * DealApp reads while it is created; Robolectric's device has none unless a test sets one.
 */
@Implements(Settings.Secure.class)
public class DeviceSettingsShadow extends ShadowSettings.ShadowSecure {

	static final String ANDROID_ID = "3f2a9c71d04e5b86";

	@Implementation
	protected static String getString(ContentResolver resolver, String name) {
		return getStringForUser(resolver, name, 0);
	}

	@Implementation
	protected static String getStringForUser(ContentResolver resolver, String name, int user) {
		String value = ShadowSettings.ShadowSecure.getStringForUser(resolver, name, user);
		return value == null && Settings.Secure.ANDROID_ID.equals(name) ? ANDROID_ID : value;
	}
}
