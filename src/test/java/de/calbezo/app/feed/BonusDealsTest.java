package de.calbezo.app.feed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import de.calbezo.app.R;
import de.calbezo.app.Screens;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;

/** J6: the drawer's bonus deals open their page in the DEALS tab, with the help entry above the offers. */
@RunWith(RobolectricTestRunner.class)
public class BonusDealsTest extends ProgramTest {

	@Test
	public void drawerItemShowsBonusDealsWithHelp() throws Exception {
		MainActivity activity = Screens.open(DrawerItem.BONUS_DEALS);
		List<String> texts = Screens.awaitAny(activity, Screens.seeded("posts", "meta.ddb-subtitle", "bonus"));
		assertTrue(texts.toString(), texts.get(0).equals(activity.getString(R.string.menu_action_bonus_deals_help)));
	}
}
