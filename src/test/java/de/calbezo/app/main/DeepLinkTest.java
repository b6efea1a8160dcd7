/*
 * Passes VIEW intents with three kinds of link to TestHost.open. An app-scheme host selects a
 * drawer section; a bonus-deals link with a fragment starts PostDetailActivity for that id and the
 * bonus_deals text; a goto link ends in a PostDetailActivity for its target.
 */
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

/** App-scheme links open their section; a site's bonus-deal link opens that deal; a redirect link opens its target (post links: PostDetailTest). */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends ProgramTest {

	@Test
	public void appSchemeHostOpensItsSection() {
		// The host beratung must leave the COMMUNITY item selected.
		MainActivity main = TestHost.open(new Intent(Intent.ACTION_VIEW, Uri.parse("calbezo://beratung")));

		assertSame(DrawerItem.COMMUNITY, main.getSelectedItem());
	}

	@Test
	public void siteBonusLinkOpensThatBonusDeal() {
		// The number after # is read as the item id: 1077 here must come back as the item extra.
		MainActivity main = TestHost.open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8089/bonus-deals/#1077")));
		Intent detail = Shadows.shadowOf(main).getNextStartedActivity();

		assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1077, detail.getLongExtra("item", 0));
		assertEquals("bonus_deals", detail.getStringExtra("text"));
	}

	@Test
	public void redirectLinkOpensItsTarget() {
		MainActivity main = TestHost.open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8089/goto/kopfhoerer")));
		Intent[] detail = new Intent[1];
		// Each poll takes the next started intent until one names PostDetailActivity. The
		// one-element array carries the match out of the lambda, which can only capture
		// effectively final locals.
		TestHost.await(() -> (detail[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null
				&& PostDetailActivity.class.getName().equals(detail[0].getComponent().getClassName())); // the onboarding may start first

		assertEquals(1001, detail[0].getLongExtra("item", 0));
	}
}
