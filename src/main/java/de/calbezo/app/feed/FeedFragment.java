/*
 * The feed list page. It shows only the empty state until key_app_learned_feed is set, and its
 * empty-state action opens the filter page and sets that flag. Once the flag is set, each page
 * request is built from the cached device and the three filter switches in preferences.
 */
package de.calbezo.app.feed;

import static de.calbezo.core.api.PostTypes.isFeedEditorsChoiceEnabled;
import static de.calbezo.core.base.Prefs.getBoolean;
import static de.calbezo.core.base.Prefs.putBoolean;

import com.octo.android.robospice.request.SpiceRequest;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.FilterDao;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.SearchKeyword;
import de.calbezo.core.api.model.TermKey;
import de.calbezo.core.api.request2.FeedRequest;
import de.calbezo.core.api.lists.DealList;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.ScreenFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the deals matching the user's feed filters.
 */
public class FeedFragment extends PostListFragment {
  
  @Override
  public ScreenFactory getScreenType() {
    return getScreen();
  }
  
  @Override
  public Screen getScreen() {
    return Screen.PAGE_FEED;
  }
  
  @Override
  protected int getEmptyItemLayoutResId() {
    return R.layout.item_empty_feed;
  }
  
  @Override
  protected int getEmptyMessageResId() {
    return R.string.empty_feed;
  }
  
  @Override
  protected int getEmptySubtitleResId() {
    return R.string.empty_feed_sub;
  }
  
  @Override
  protected void onEmptyActionClick() {
    ActivityEvent.SHOW_SCREEN.postToActiveActivities(null, Screen.PAGE_FEED_FILTER.toIntent());
    putBoolean(R.string.key_app_learned_feed, true);
  }
  
  @Override
  public void loadPage(boolean reload) {
    // The flag is set by the empty-state action below or by any save on the filter page.
    if (getBoolean(R.string.key_app_learned_feed, false)) {
      super.loadPage(reload);
    } else {
      // Show only the empty message and no products until the user has visited the filter screen.
      setItems(new ArrayList<>());
      refreshAdapter();
      setRefreshing(false);
    }
  }
  
  @Override
  protected SpiceRequest<DealList> createRequest(int page) {
    // Each filter is sent only when its switch is on, with the default from
    // isFeedEditorsChoiceEnabled for that key. A filter left out stays null rather than an empty
    // list. Example: followed terms with ids 12 and 40 give ["12", "40"].
    List<String> terms = null;
    Device feedSettings = FilterDao.getDevice();
    if (feedSettings != null && feedSettings.getTerms() != null && getBoolean(R.string.key_feed_categories_enabled, isFeedEditorsChoiceEnabled(R.string.key_feed_categories_enabled))) {
      terms = new ArrayList<>();
      for (TermKey termKey : feedSettings.getTerms()) {
        terms.add(String.valueOf(termKey.getTermId()));
      }
    }
    // Without a cached device, editor's choice is off whatever the preference says.
    boolean manualPush = feedSettings != null && getBoolean(R.string.key_feed_editors_choice_enabled, isFeedEditorsChoiceEnabled(R.string.key_feed_editors_choice_enabled));
    List<String> keywords = null;
    if (feedSettings != null && feedSettings.getKeywords() != null && getBoolean(R.string.key_feed_keywords_enabled, isFeedEditorsChoiceEnabled(R.string.key_feed_keywords_enabled))) {
      keywords = new ArrayList<>();
      for (SearchKeyword keyword : feedSettings.getKeywords()) {
        keywords.add(keyword.getKeyword());
      }
    }
    // Requests pages of 15 deals.
    return new FeedRequest(page, 15, false, manualPush, terms, keywords);
  }
}
