/*
 * Web page for the imprint: every variant except HOLIDAY_GURU gets the current country's imprint
 * address from getUrl. HOLIDAY_GURU gets null there and instead passes that address to
 * loadRemoteHtml after the base binding.
 */
package de.calbezo.app.web;

import android.view.View;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.ui.activity.ScreenFactory;

public class ImprintFragment extends WebPageFragment {
	@Override
	public ScreenFactory getScreenType() {return getScreen();}
	public Screen getScreen() {return Screen.IMPRINT;}
	@Override
	protected String getUrl() {return AppVariant.is(AppVariant.HOLIDAY_GURU) ? null : CountryDao.getCurrentCountry().getUrls().imprintUrl;}
	@Override
	protected void bindViews(View rootView) {
		super.bindViews(rootView);

		if (AppVariant.is(AppVariant.HOLIDAY_GURU))
			loadRemoteHtml(CountryDao.getCurrentCountry().getUrls().imprintUrl);
	}
}
