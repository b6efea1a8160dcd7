package de.calbezo.app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

import de.calbezo.app.R;
import de.calbezo.app.Screens;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.main.OnboardingActivity;

/** The app starts on home, whose list carries a carousel of the top deals above it, and can be left at once; its floating button opens the onboarding. */
@RunWith(RobolectricTestRunner.class)
public class HomeCarouselForHolidayGuruTest extends ProgramTest {

	@Test
	public void startsOnHomeWithTopDealsAboveTheList() throws Exception {
		MainActivity activity = TestHost.launch();
		assertSame(DrawerItem.HOME, activity.getSelectedItem());
		Set<String> deals = Screens.seeded("posts", "title", "post");
		Screens.awaitAny(activity, deals);
		TestHost.await(() -> Screens.texts(activity.findViewById(R.id.flTopDeals)).stream().anyMatch(deals::contains));
	}

	@Test
	public void homeFloatingButtonOpensTheOnboarding() {
		MainActivity activity = TestHost.launch();
		View button = activity.findViewById(R.id.actionButton);
		TestHost.await(button::isShown);
		shadowOf(activity).getNextStartedActivity(); // the first start's own onboarding
		button.performClick();
		assertEquals(OnboardingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingHomeWhileTheTopDealsLoadShowsThePickedPage() throws Exception {
		TestHost.stopServer(); // offline at the start: no top deals yet
		MainActivity activity = TestHost.launch();
		TestHost.startServer();
		// back online, the user pulls home down and picks another page at once
		((SwipeRefreshLayout.OnRefreshListener) activity.getSelectedFragment()).onRefresh();
		activity.navigateTo(DrawerItem.RECOMMENDATIONS, null);
		Screens.awaitAny(activity, Screens.seeded("posts", "title", "hotel"));
	}
}
