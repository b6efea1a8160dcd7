/*
 * Opens drawer pages whose content is a WebView and checks the URL loaded and where links lead.
 * The Facebook entry loads a web page inside the app until the Facebook app's package is
 * installed; after that the same tap starts an intent with an fb page URI. Unlike most tests here,
 * this class does not extend ProgramTest, so it stops the program itself after each test.
 */
package de.calbezo.app.web;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import de.calbezo.app.R;
import de.calbezo.app.Screens;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.ContainerActivity;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;

/** The drawer's imprint and Facebook page open in their own screen; Facebook in its app where that is installed. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

	@After
	public void stopProgram() {
		// Stops the program after each test, so the next launch starts fresh.
		TestHost.stopProgram();
	}

	@Test
	public void imprintShowsTheCountrysPage() {
		ContainerActivity page = openFromDrawer(DrawerItem.IMPRINT);

		assertEquals("Impressum", page.getTitle().toString());
		WebView web = page.findViewById(R.id.wv);
		// The imprint URL carries the current country code as a query parameter, de for the seeded
		// country.
		assertEquals("http://127.0.0.1:8089/web/imprint?country=de", Shadows.shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void linkToTheSitesHomeOnThePageOpensIt() {
		ContainerActivity page = openFromDrawer(DrawerItem.IMPRINT);
		WebView web = page.findViewById(R.id.wv);

		// Given the site's home URL, the client hands it to another activity rather than loading
		// it in the WebView.
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8089/");

		assertEquals("http://127.0.0.1:8089/", Shadows.shadowOf(page).getNextStartedActivity().getDataString());
	}

	@Test
	public void facebookOpensInTheAppWithoutTheFacebookApp() {
		MainActivity main = TestHost.launch();
		// Takes the launch's started activity off the queue, as openFromDrawer does.
		Shadows.shadowOf(main).getNextStartedActivity();
		Screens.tapDrawer(main, DrawerItem.FACEBOOK);
		ContainerActivity page = TestHost.follow(main);
		assertEquals("https://m.facebook.com/beispiel.deals.de", Shadows.shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());

		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		// Installing a package under the Facebook app's name makes the next drawer tap start an fb
		// page intent instead of opening the web page.
		Shadows.shadowOf(main.getPackageManager()).installPackage(facebook);
		Screens.tapDrawer(main, DrawerItem.FACEBOOK);
		assertEquals("fb://page/100000000000001", Shadows.shadowOf(main).getNextStartedActivity().getDataString());
	}

	/** The screen a drawer item opens, after a fresh start. */
	private static ContainerActivity openFromDrawer(DrawerItem item) {
		MainActivity main = TestHost.launch();
		Shadows.shadowOf(main).getNextStartedActivity();
		Screens.tapDrawer(main, item);
		return TestHost.follow(main);
	}
}
