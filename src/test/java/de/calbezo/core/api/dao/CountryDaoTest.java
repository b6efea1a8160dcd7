/*
 * Checks how CountryDao picks the country. With no stored setting it follows the default Locale
 * and then stores the choice; with a setting, the setting wins. A second test switches countries
 * and expects each country to keep its own login. The JVM default Locale is saved when the test is
 * built and restored after each test, because the tests change it.
 */
package de.calbezo.core.api.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.core.base.Prefs;

/** The country the app serves, from the setting or else the device's locale, and a change of it. */
@RunWith(RobolectricTestRunner.class)
public class CountryDaoTest extends ProgramTest {

	private final Locale deviceLocale = Locale.getDefault();
	private Application app;

	@Before
	public void start() {
		app = TestHost.startProgram();
	}

	@After
	public void stop() {
		Locale.setDefault(deviceLocale);
		TestHost.stopProgram();
	}

	/**
	 * Removing the stored setting makes getCountryCode derive the country from the locale just
	 * set.
	 */
	private String countryForLocale(Locale locale) {
		Locale.setDefault(locale);
		Prefs.remove(R.string.key_basic_country);
		return CountryDao.getCountryCode();
	}

	@Test
	public void withoutASettingTheLocalePicksTheCountry() {
		assertEquals("at", countryForLocale(new Locale("de", "AT")));
		assertEquals("the choice is kept as the setting", "at", Prefs.getString(R.string.key_basic_country));
		assertEquals("language when the country has no site", "de", countryForLocale(new Locale("de", "LU")));
		assertEquals("German site when neither fits", "de", countryForLocale(Locale.FRANCE));

		// No removal here: the de stored by the previous call must beat the Swiss locale.
		Locale.setDefault(new Locale("de", "CH"));
		assertEquals("a kept setting wins over the locale", "de", CountryDao.getCountryCode());
	}

	@Test
	public void changingTheCountrySwitchesItsSiteAndItsOwnLogin() {
		TestHost.startApi(app);
		CountryDao.setCountry("de");
		TestHost.logIn(app, false, "eva", "eva12345");

		CountryDao.setCountry("ch");
		assertEquals("ch", CountryDao.getCountryCode());
		assertEquals("Schweiz", CountryDao.getCurrentCountry().getName());
		// The push app key comes from the country now current.
		assertEquals(3, CountryDao.getCurrentCountry().getPushAppKey());
		assertFalse("each country's site has its own login", UserSession.isLoggedIn());

		// Switching back restores the login made under de, with its username.
		CountryDao.setCountry("de");
		assertTrue(UserSession.isLoggedIn());
		assertEquals("Eva", UserSession.getUsername());
	}
}
