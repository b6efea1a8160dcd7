/*
 * Booking web page: for any variant other than HOLIDAY_GURU getUrl returns null. HOLIDAY_GURU
 * opens a passed-in link when it lies within the country's booking address, and otherwise the
 * booking address itself.
 */
package de.calbezo.app.web;

import android.text.TextUtils;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ScreenFactory;

public class BookingFragment extends WebPageFragment {
	@Override
	public ScreenFactory getScreenType() {return getScreen();}
	public Screen getScreen() {return Screen.BOOKING;}

	@Override
	protected String getUrl() {
		if (AppVariant.isNot(AppVariant.HOLIDAY_GURU))
			return null;

		String url = getTextArgument();

		// Example: a text argument containing bookingUrl as a substring is returned unchanged; an
		// empty or unrelated one falls through to the default.
		if (!TextUtils.isEmpty(url) && url.contains(CountryDao.getCurrentCountry().getUrls().bookingUrl))
			return url;

		// Only this fallback path records a booking view; a passed-in booking link is not tracked.
		TrackingEvent.BOOKING_VIEW.track(CountryDao.getCurrentCountry().getUrls().bookingUrl);
		return CountryDao.getCurrentCountry().getUrls().bookingUrl;
	}
}
