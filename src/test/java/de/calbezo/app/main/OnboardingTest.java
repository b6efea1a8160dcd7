/*
 * Launches without the onboarding flag, follows to the OnboardingActivity, checks that its pager
 * has five pages, and moves to the last page. After the intro finishes, it checks that the flag is
 * stored and that a second launch starts nothing.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import de.calbezo.app.R;
import de.calbezo.app.TestHost;
import de.calbezo.core.base.Prefs;

/** The first start shows the intro pages; swiping past the last one ends them for good. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

	@After
	public void stopProgram() {
		TestHost.stopProgram();
	}

	@Test
	public void firstStartShowsIntroUntilSwipedThrough() {
		MainActivity main = TestHost.launch();
		OnboardingActivity intro = TestHost.follow(main);
		ViewPager pager = intro.findViewById(R.id.vp);
		assertEquals(5, pager.getAdapter().getCount());

		// Index 4 is the last of the five pages.
		pager.setCurrentItem(4);
		TestHost.await(intro::isFinishing);

		assertTrue(Prefs.getBoolean(R.string.key_app_onboarding_done, false));
		MainActivity again = TestHost.launch();
		// A null next-started activity shows that the second launch skipped the intro.
		assertNull(Shadows.shadowOf(again).getNextStartedActivity());
	}
}
