/*
 * Shows a placeholder message page that is not tracked as a screen; pages after the first leave
 * room for the navigation bar below the message.
 */
package de.calbezo.app.details;

import android.view.View;
import android.view.ViewGroup;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.fragment.BaseFragment;

/**
 * Platzhalter-Seite
 */
public class PlaceholderPageFragment extends BaseFragment {

  @Override
  public ScreenFactory getScreenType() {
    return getPageType();
  }

  public Screen getPageType() {
    return Screen.PAGE_PLACEHOLDER;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_placeholder_page;
  }

  @Override
  protected void bindViews(View rootView) {
    // The margin is set only for indexes above 0, and equals the navigation bar height.
    if (getIndex() > 0) {
      // Assumes the message view's parent gives it MarginLayoutParams; any other type fails this
      // cast.
      ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rootView.findViewById(R.id.tvMessage).getLayoutParams();
      lp.bottomMargin = AppInfo.getNavigationBarHeight(getActivity());
    }
  }

  @Override
  public String getScreenName() {
    return null;
  }

  @Override
  public boolean isScreenTracked() {
    return false;
  }
}
