/*
 * Adapts the core onboarding fragment so that its screen type is the app's onboarding page. Bottom
 * padding is removed only for the HOLIDAY_GURU variant.
 */
package de.calbezo.app.main;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.ui.activity.ScreenFactory;

public class OnboardingFragment extends de.calbezo.core.ui.fragment.OnboardingFragment {
  @Override
  public ScreenFactory getScreenType() {
    return getOnboardingPage();
  }

  public Screen getOnboardingPage() {
    return Screen.PAGE_ONBOARDING;
  }

  @Override
  protected boolean needsBottomPadding() {
    return AppVariant.isNot(AppVariant.HOLIDAY_GURU);
  }

}
