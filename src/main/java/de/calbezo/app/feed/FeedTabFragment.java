/*
 * A tab container with two pages: the feed list and its filter settings. Creating the views, or
 * returning to the initial page, cancels feed push notifications. Device updates are forwarded to
 * the filter page. Refresh requests, which the filter page sends after saving, are forwarded to
 * the feed page.
 */
package de.calbezo.app.feed;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.push.PushNotifier;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.fragment.BaseFragment;

public class FeedTabFragment extends PostListFragment2 {
  
  @Override
  public ScreenFactory getScreenType() {
    return getScreen();
  }
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // The view toggle applies to deal lists, so it is hidden while the filter page is the cached
    // page.
    MenuItem toggleView = menu.findItem(R.id.action_toggle_view);
    ScreenFactory page = getPageItem(getCachedIndex());
    if (toggleView != null && page == Screen.PAGE_FEED_FILTER) {
      toggleView.setVisible(false);
    }
  }
  
  public Screen getScreen() {
    return Screen.FEED;
  }
  
  @Override
  protected void addPages() {
    // Page order sets the indexes that indexOfPage returns for the two screens.
    addPage(Screen.PAGE_FEED, "feed", TrackingEvent.LIST_FEED);
    addPage(Screen.PAGE_FEED_FILTER, "feed_filter", TrackingEvent.LIST_FEED_FILTER);
  }
  
  @Override
  protected void bindViews(View view) {
    super.bindViews(view);
    PushNotifier.cancelNotifications(getContext(), true);
  }
  
  @Override
  public void onPageSelected(int position) {
    super.onPageSelected(position);
    // Only reselecting the initial page cancels notifications; selecting the filter page does not.
    if (position == getInitialPage()) {
      PushNotifier.cancelNotifications(getContext(), true);
    }
  }
  
  @Override
  protected synchronized void handleNavigation(ActivityEvent event, Intent args) {
    super.handleNavigation(event, args);
    // UPDATE_DEVICE is the only event forwarded, and it goes to the filter page so it reloads the
    // cached device. Other events go only to the parent class.
    switch (event) {
      case UPDATE_DEVICE:
        sendEvent(indexOfPage(Screen.PAGE_FEED_FILTER), event, args);
    }
  }
  
  @Override
  public void onRefresh() {
    // Called after the filter page saves: the feed page reloads with the new filters.
    BaseFragment feedPage = getPage(indexOfPage(Screen.PAGE_FEED));
    // Nothing happens when the feed page has not been created yet.
    if (feedPage != null) {
      feedPage.onRefresh();
    }
  }
  
  @Override
  public String getScreenName() {
    return "Feed";
  }
  
}
