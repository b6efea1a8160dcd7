package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.details.PostDetailActivity;

/** J35: app-scheme links open their section; a site's bonus-deal link opens that deal (post links: PostDetailTest). */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends ProgramTest {

	@Test
	public void appSchemeHostOpensItsSection() {
		MainActivity main = TestHost.open(new Intent(Intent.ACTION_VIEW, Uri.parse("calbezo://beratung")));

		assertSame(DrawerItem.COMMUNITY, main.getSelectedItem());
	}

	@Test
	public void siteBonusLinkOpensThatBonusDeal() {
		MainActivity main = TestHost.open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8089/bonus-deals/#1077")));
		Intent detail = Shadows.shadowOf(main).getNextStartedActivity();

		assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1077, detail.getLongExtra("item", 0));
		assertEquals("bonus_deals", detail.getStringExtra("text"));
	}
}
