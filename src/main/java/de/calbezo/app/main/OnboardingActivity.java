/*
 * Onboarding whose page count and orientation depend on the app variant. HOLIDAY_GURU and
 * DEAL_DOCTOR show four pages and the others three, and only HOLIDAY_GURU is not locked to
 * portrait. createPage maps positions below the count to onboarding pages and later ones to a
 * blank screen. HOLIDAY_GURU also sets the onboarding_background drawable behind the pages.
 */
package de.calbezo.app.main;

import android.os.Bundle;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.activity.OnboardingActivity2;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.view.ImageBackground;

/**
 * Onboarding mit variantenabhängiger Seitenzahl
 */
public class OnboardingActivity extends OnboardingActivity2 {

	/**
	 * Positions below the page count from getPageCount show onboarding pages, and any later
	 * position shows a blank screen.
	 */
	protected Screen getPageType(int position) {
		return position < getPageCount() ? Screen.PAGE_ONBOARDING : Screen.BLANK;
	}

	@Override
	protected ScreenFactory createPage(int position) {
		return getPageType(position);
	}

	@Override
	protected boolean isPortraitLocked() {
		return AppVariant.isNot(AppVariant.HOLIDAY_GURU);
	}

	@Override
	protected int getPageCount() {
		return AppVariant.is(AppVariant.HOLIDAY_GURU, AppVariant.DEAL_DOCTOR) ? 4 : 3;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hintergrund bei Holiday.guru über Resource
		if(AppVariant.is(AppVariant.HOLIDAY_GURU)) {
			// The drawable is found by name at runtime; getIdentifier returns 0 when the package
			// has no such drawable.
			ImageBackground background = new ImageBackground(
					AppInfo.getDrawable(getResources().getIdentifier("onboarding_background", "drawable", getPackageName()), getTheme())
			);

			findViewById(R.id.vgBackground).setBackground(background);
		}

	}
}
