package de.calbezo.app.web;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import de.calbezo.app.R;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.ContainerActivity;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;

/** J34: the drawer's imprint opens its own screen with the country's imprint page. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

	@After
	public void stopProgram() {
		TestHost.stopProgram();
	}

	@Test
	public void imprintShowsTheCountrysPage() {
		MainActivity main = TestHost.launch();
		Shadows.shadowOf(main).getNextStartedActivity();
		NavigationView drawer = main.findViewById(R.id.navigationView);
		main.onNavigationItemSelected(drawer.getMenu().findItem(DrawerItem.IMPRINT.getMenuItemId()));
		ContainerActivity page = TestHost.follow(main);

		assertEquals("Impressum", page.getTitle().toString());
		WebView web = page.findViewById(R.id.wv);
		assertEquals("http://127.0.0.1:8089/web/imprint?country=de", Shadows.shadowOf(web).getLastLoadedUrl());
	}
}
