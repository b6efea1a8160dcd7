/*
 * Web page that opens the current country's Facebook page by appending its page name to the mobile
 * Facebook address.
 */
package de.calbezo.app.web;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.ui.activity.ScreenFactory;

public class FacebookFragment extends WebPageFragment {
	@Override
	public ScreenFactory getScreenType() {return getScreen();}
	public Screen getScreen() {return Screen.FACEBOOK;}
	@Override
	protected String getUrl() {return "https://m.facebook.com/" + CountryDao.getCurrentCountry().getFacebookPage();}
}
