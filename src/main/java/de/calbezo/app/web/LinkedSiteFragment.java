/*
 * Web page for the current country's linked site address, titled from the linked-site menu string
 * on every resume; WebPageFragment.handleUrl returns false for links inside that site.
 */
package de.calbezo.app.web;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.activity.ScreenFactory;

public class LinkedSiteFragment extends WebPageFragment {
	@Override
	public ScreenFactory getScreenType() {return getScreen();}
	public Screen getScreen() {return Screen.LINKED_SITE;}
	@Override
	protected String getUrl() {return CountryDao.getCurrentCountry().getUrls().linkedSiteUrl;}

	@Override
	public void onResume() {
		super.onResume();
		// Set after the base resume on each resume, so this title is the one left on the toolbar
		// when resuming finishes.
		getToolbar().setTitle((AppInfo.getResources().getString(R.string.menu_linked_site)));
	}
}
