package de.calbezo.app.feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import java.util.Collections;

import de.calbezo.app.R;
import de.calbezo.app.Screens;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.base.Prefs;

/** My feed stays empty until the user has been to its filter page, then lists the editors' choice and, once a keyword is saved, its posts without a pull. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends ProgramTest {

	@Test
	public void feedListsPostsOnceTheFilterPageWasVisited() throws Exception {
		MainActivity activity = Screens.open(DrawerItem.FEED);
		Screens.awaitAny(activity, Collections.singleton(activity.getString(R.string.empty_feed)));
		activity.findViewById(R.id.btGoToSettings).performClick();
		Screens.awaitAny(activity, Collections.singleton(activity.getString(R.string.filter_keywords)));
		Screens.find(activity.getWindow().getDecorView(), TabLayout.class).getTabAt(0).select();
		Screens.awaitAny(activity, Collections.singleton(activity.getString(R.string.empty_feed)));
		Screens.pullToRefresh(activity);
		Screens.awaitAny(activity, Screens.seeded("posts", "title", "post"));

		Screens.find(activity.getWindow().getDecorView(), TabLayout.class).getTabAt(1).select();
		Screens.awaitAny(activity, Collections.singleton(activity.getString(R.string.filter_keywords)));
		((EditText) activity.findViewById(R.id.etKeyword)).setText("Laufschuhe");
		activity.findViewById(R.id.bAdd).performClick();
		TestHost.await(() -> Prefs.getBoolean(R.string.key_feed_keywords_enabled, false));
		Screens.find(activity.getWindow().getDecorView(), TabLayout.class).getTabAt(0).select();
		// the save has reloaded the feed page: its posts show without a pull
		Screens.awaitAny(activity, Collections.singleton("Laufschuhe guenstig fuer 174.99 Euro"));
	}
}
