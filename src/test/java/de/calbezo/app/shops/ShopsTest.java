/*
 * Opens the shops screen from the drawer and waits for a seeded shop title. It then selects the
 * second tab and waits for a seeded coupon title.
 */
package de.calbezo.app.shops;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.app.Screens;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;

/** The shops screen lists the shops, and its second page the coupons. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest extends ProgramTest {

	@Test
	public void listsShopsThenCoupons() throws Exception {
		MainActivity activity = Screens.open(DrawerItem.SHOPS);
		Screens.awaitAny(activity, Screens.seeded("categories", "title", "shop"));
		// getTabAt(1) is the second tab, the coupons page.
		Screens.find(activity.getWindow().getDecorView(), TabLayout.class).getTabAt(1).select();
		Screens.awaitAny(activity, Screens.seeded("posts", "title", "coupon"));
	}
}
