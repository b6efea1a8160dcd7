/*
 * Web page for the current country's bonus-deal help address, which sets the bonus-deals help
 * string as the toolbar title each time the fragment resumes.
 */
package de.calbezo.app.web;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.ui.activity.ScreenFactory;

public class BonusDealsHelpFragment extends WebPageFragment {
	@Override
	public ScreenFactory getScreenType() {return getScreen();}
	public Screen getScreen() {return Screen.BONUS_DEALS_HELP;}
	@Override
	protected String getUrl() {return CountryDao.getCurrentCountry().getUrls().bonusDealsHelpUrl;}

	@Override
	public void onResume() {
		super.onResume();
		// Set after super.onResume so the base resume runs first.
		getToolbar().setTitle(R.string.menu_action_bonus_deals_help);
	}
}
