package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;

/** On coming to the foreground the app shows the server's current messages for this version and platform, and later only new ones. */
@RunWith(RobolectricTestRunner.class)
public class ServerMessagesForHolidayGuruTest extends ProgramTest {

	@Test
	public void foregroundShowsTheCurrentServerMessages() {
		MainActivity main = TestHost.launch();
		TestHost.await(() -> shown(main).size() == 2);

		// the expired one and the one for another platform stay hidden
		assertEquals(Arrays.asList("Willkommen in der neuen App-Version!", "Bitte aktualisiere die App, diese Version wird bald nicht mehr unterstuetzt."), shown(main));

		TestHost.server().addNotification("Neu: Reisen mit Bonus.");
		TestHost.finishActivities();
		MainActivity again = TestHost.launch();
		TestHost.await(() -> !shown(again).isEmpty());

		assertEquals(Arrays.asList("Neu: Reisen mit Bonus."), shown(again));
	}

	/** The messages of the notice dialogs on the screen. */
	private static List<String> shown(MainActivity main) {
		List<String> shown = new ArrayList<>();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof NotificationDialog && ((NotificationDialog) f).getDialog() != null) {
				WebView message = ((NotificationDialog) f).getDialog().findViewById(R.id.wv);
				shown.add(Shadows.shadowOf(message).getLastLoadDataWithBaseURL().data.replaceAll("(?s).*<div id=\"post-content\">(.*?)</div>.*", "$1"));
			}
		}
		return shown;
	}
}
