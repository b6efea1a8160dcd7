/*
 * Checks RelativeTime.formatRelative against dates a fixed span before or after now, built by ago
 * from the current clock. The program is started before each test and stopped after it.
 */
package de.calbezo.core.base;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.app.TestHost;
import de.calbezo.core.base.RelativeTime.DateStyle;

/** The times on deals, comments and shouts, as the lists format them. */
@RunWith(RobolectricTestRunner.class)
public class RelativeTimeTest {

	@Before
	public void start() {
		TestHost.startProgram();
	}

	@After
	public void stop() {
		TestHost.stopProgram();
	}

	private static Date ago(long amount, TimeUnit unit) {
		// A negative amount gives a date in the future: ago(-3, DAYS) is three days ahead.
		return new Date(System.currentTimeMillis() - unit.toMillis(amount));
	}

	@Test
	public void recentTimesReadRelativeInTheirListsStyle() {
		assertEquals("Vor 20 Minuten", RelativeTime.formatRelative(ago(20, TimeUnit.MINUTES), DateStyle.DATE));
		assertEquals("Vor 3 Stunden", RelativeTime.formatRelative(ago(3, TimeUnit.HOURS), DateStyle.DATE));
		assertEquals("Vor 2 Tagen", RelativeTime.formatRelative(ago(2, TimeUnit.DAYS), DateStyle.DATE));
		// Seven days is reported as one week, not as 7 days.
		assertEquals("Vor einer Woche", RelativeTime.formatRelative(ago(7, TimeUnit.DAYS), DateStyle.DATE));

		Date yesterday = ago(1, TimeUnit.DAYS);
		// DATE_TIME turns the one-day case into "Gestern um" followed by the time in TIME style.
		assertEquals("Gestern um " + DateStyle.TIME.format(yesterday), RelativeTime.formatRelative(yesterday, DateStyle.DATE_TIME));
	}

	@Test
	public void timesAheadTakeTheStepsOfThePastOnes() {
		assertEquals("In 3 Tagen", RelativeTime.formatRelative(ago(-3, TimeUnit.DAYS), DateStyle.DATE));

		Date weeksAhead = ago(-30, TimeUnit.DAYS);
		// Thirty days ahead falls outside the relative steps, so the plain DATE format is
		// expected.
		assertEquals(DateStyle.DATE.format(weeksAhead), RelativeTime.formatRelative(weeksAhead, DateStyle.DATE));
	}
}
