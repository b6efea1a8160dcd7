/*
 * Builds the magazine tab screen: one main magazine tab and, in the HOLIDAY_GURU variant, one tab
 * per magazine category. In that variant the tab bar stays visible and the tabs do not scroll.
 */
package de.calbezo.app.feed;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.lists.SectionList;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ScreenFactory;

public class MagazineFragment extends PostListFragment2 {

    @Override
    public ScreenFactory getScreenType() {
        return getScreen();
    }

    public Screen getScreen() {
        return Screen.MAGAZINE;
    }

    @Override
    public boolean isTabBarAlwaysVisible() {
        return AppVariant.is(AppVariant.HOLIDAY_GURU);
    }

    @Override
    protected boolean useScrollableTabs() {
        return AppVariant.isNot(AppVariant.HOLIDAY_GURU) && super.useScrollableTabs();
    }

    @Override
    protected String localizeTitle(String title) {
        // Category tab titles carry the category timestamp after the nine-character prefix, so
        // "magazine_42" looks up key 42 in the magazine_tag map and shows that category's title.
        if (title.startsWith("magazine_")) {
            return DealRepository.getCategoryMap("magazine_tag").get(Long.parseLong(title.substring(9))).getTitle();
        }
        return super.localizeTitle(title);
    }

    @Override
    protected void addPages() {
        addPage(Screen.PAGE_MAGAZINE, "magazine", TrackingEvent.LIST_MAGAZINE);
        if (AppVariant.is(AppVariant.HOLIDAY_GURU)) {
            // Category tabs are added from the stored list only when refreshCategory returns true;
            // the listener calls rebuildPages once a refresh succeeds.
            if (DealRepository.refreshCategory("magazine_tag", new ApiRequestListener<SectionList>(getContext()) {

                @Override
                public void onRequestSuccess(SectionList sectionList) {
                    MagazineFragment.this.rebuildPages();
                }
            })) {
                for (Category category : DealRepository.sortCategories(DealRepository.getCategoryList("magazine_tag"))) {

                    // The tab key is the prefix plus the timestamp, which localizeTitle above
                    // parses back.
                    addPage(Screen.PAGE_MAGAZINE,
                            "magazine_" + category.getTimestamp(),
                            TrackingEvent.LIST_CATEGORY_MAGAZINE,
                            category.getTimestamp() + " - " + category.getTitle());
                }
            }
        }
    }

    @Override
    public String getScreenName() {
        return "Magazine";
    }
}
