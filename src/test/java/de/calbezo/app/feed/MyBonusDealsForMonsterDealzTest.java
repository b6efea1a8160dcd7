package de.calbezo.app.feed;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.app.Screens;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;

/** The drawer's my bonus deals open their page in the DEALS tab, listing the partner's offers. */
@RunWith(RobolectricTestRunner.class)
public class MyBonusDealsForMonsterDealzTest extends ProgramTest {

	@Test
	public void drawerItemListsThePartnersOffers() throws Exception {
		MainActivity activity = Screens.open(DrawerItem.MY_BONUS_DEALS);
		Screens.awaitAny(activity, Screens.seeded("bonus_offers", "sub_title"));
		assertSame(DrawerItem.DEALS, activity.getSelectedItem());
	}
}
