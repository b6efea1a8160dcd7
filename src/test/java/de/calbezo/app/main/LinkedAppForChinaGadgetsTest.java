/*
 * Taps the drawer's linked app twice. With nothing installed it starts a market URI for the
 * package. Once the package manager resolves a launcher activity for that package, it starts that
 * activity by class name.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import de.calbezo.app.ProgramTest;
import de.calbezo.app.Screens;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;

/** The drawer's partner app opens its store listing, or the app itself where it is installed. */
@RunWith(RobolectricTestRunner.class)
public class LinkedAppForChinaGadgetsTest extends ProgramTest {

	@Test
	public void linkedAppOpensItsListingOrItself() {
		MainActivity main = TestHost.launch();
		// Drops the intent started at launch, so the next read is the one the tap starts.
		Shadows.shadowOf(main).getNextStartedActivity();
		Screens.tapDrawer(main, DrawerItem.LINKED_APP);
		assertEquals("market://details?id=de.calbezo.linked", Shadows.shadowOf(main).getNextStartedActivity().getDataString());

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("de.calbezo.linked");
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "de.calbezo.linked";
		app.activityInfo.name = "de.calbezo.linked.Main";
		// Registering the ResolveInfo for this exact launcher intent makes the package appear
		// installed to the second tap.
		Shadows.shadowOf(main.getPackageManager()).addResolveInfoForIntent(launcher, app);
		Screens.tapDrawer(main, DrawerItem.LINKED_APP);
		assertEquals("de.calbezo.linked.Main", Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
