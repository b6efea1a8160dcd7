/*
 * Configures the category deal list for consulting entries: one column, the category key
 * "beratungscat" (the same key CommunityFragment's filter dialog uses), and PAGE_CONSULTING as its
 * screen.
 */
package de.calbezo.app.community;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.app.feed.CategoryDealsFragment;
import de.calbezo.core.ui.activity.ScreenFactory;

/**
 * Listing consulting qnas
 */
public class ConsultingFragment extends CategoryDealsFragment {
	@Override
	public ScreenFactory getScreenType() {
		return getScreen();
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.key_consulting_category;
	}

	@Override
	protected int getAllTitleResourceId() {
		return R.string.all_consultations;
	}

	@Override
	protected int getSpanCount() {
		return 1;
	}

	@Override
	protected String getCategoryKey() {
		return "beratungscat";
	}

	@Override
	public Screen getScreen() {
		return Screen.PAGE_CONSULTING;
	}
}
