/*
 * Detail activity that shows the profile screen whatever URL it is given, in a full-screen layout
 * with a black back arrow. The loaded fragment is given index 1. Only in the CHINA_GADGETS variant
 * does shaking the device load a post through PostHelper with id -1.
 */
package de.calbezo.app.community;

import de.calbezo.app.R;
import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.ui.activity.DetailActivity;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.fragment.BaseFragment;

public class ProfileActivity extends DetailActivity {

	@Override
	protected ScreenFactory createFragment(String url) {
		return pageType(url);
	}
	
	protected Screen pageType(String url) {
		return Screen.PROFILE;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_detail_full_screen;
	}

	@Override
	protected int getBackIconRes() {
		return R.drawable.ic_arrow_back_black_24dp;
	}

	@Override
	protected void onFragmentLoaded(BaseFragment fragment) {
		fragment.withIndex(1);
	}

	@Override
	protected boolean isShakeEnabled() {
		return AppVariant.is(AppVariant.CHINA_GADGETS);
	}

	@Override
	protected void onShake() {
		PostHelper.loadPostById(-1, this);
	}

}
