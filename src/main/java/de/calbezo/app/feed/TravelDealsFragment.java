/*
 * Builds the deals tab pager: an 'All Posts' tab, then one tab for each sorted category in the
 * "category" map. A category refresh is started while the pages are built, and its success
 * triggers rebuildPages. Tab labels starting with "deals_" are turned back into category titles.
 */
package de.calbezo.app.feed;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.lists.SectionList;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.fragment.TabPagerFragment;

public class TravelDealsFragment extends TabPagerFragment {
    @Override
    public ScreenFactory getScreenType() {
        return getScreen();
    }

    @Override
    public ScreenFactory getPageInfo() {
        return getDetailScreen();
    }

    public Screen getDetailScreen(){
        return Screen.POST_DETAILS;
    }
    public Screen getScreen() {
        return Screen.DEALS;
    }

    @Override
    protected String localizeTitle(String label) {
        if (label.startsWith("deals_")) {
            // Six characters skip the "deals_" prefix, so "deals_42" looks up category 42 and
            // shows its title.
            Category category = DealRepository.getCategoryMap("category").get(Long.parseLong(label.substring(6)));
            return category.getTitle();
        }
        return super.localizeTitle(label);
    }

    @Override
    protected void addPages() {
        // Add the 'All Posts' tab to the top
        addPage(Screen.PAGE_DEALS, "deals", TrackingEvent.LIST_DEALS);

        // Check to see if the categories need refreshing
        boolean hasData = DealRepository.refreshCategory("category", new ApiRequestListener<SectionList>(getContext()) {
            @Override
            public void onRequestSuccess(SectionList response) {
                // A fresh category list replaces the current tabs.
                rebuildPages();
            }
        });

        // Add a tab for each category
        if (hasData) {
            for (Category category : DealRepository.sortCategories(DealRepository.getCategoryList("category"))) {
                // This is the "deals_<id>" key form that DealsFragment2.onCreate parses back into
                // a category ID.
                final String cacheKey = "deals_" + category.getTimestamp();
                final String label = category.getTimestamp() + " - " + category.getTitle();
                // Categories without children get a plain deal page, and those with children get
                // the categorized page.
                if (category.getChildren().isEmpty()) {
                    addPage(Screen.PAGE_DEALS, cacheKey, TrackingEvent.LIST_CATEGORY_DEALS, label);
                } else {
                    addPage(Screen.PAGE_CATEGORIZED_DEALS, cacheKey, TrackingEvent.LIST_CATEGORY_DEALS, label);
                }
            }
        }
    }

    @Override
    protected boolean useScrollableTabs() {
        return false;
    }

    @Override
    public String getScreenName() {
        return "Travel Deals";
    }
}
