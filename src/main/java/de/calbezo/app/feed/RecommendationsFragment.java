/*
 * Builds the recommendations tab screen: a main recommendations tab followed by one tab per
 * recommendation category, with fixed tabs that do not scroll. Category tab keys carry the
 * category timestamp, which localizeTitle turns back into the category's title.
 */
package de.calbezo.app.feed;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.lists.SectionList;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ScreenFactory;

public class RecommendationsFragment extends PostListFragment2 {

    @Override
    public ScreenFactory getScreenType() {
        return getScreen();
    }

    public Screen getScreen() {
        return Screen.RECOMMENDATIONS;
    }

    @Override
    protected String localizeTitle(String title) {
        if (title.startsWith("recommendations_")) {
            // The prefix "recommendations_" is 16 characters, so "recommendations_7" looks up key
            // 7 in the post_tag_recommendation map.
            return DealRepository.getCategoryMap("post_tag_recommendation").get(Long.parseLong(title.substring(16))).getTitle();
        }
        return super.localizeTitle(title);
    }

    @Override
    protected void addPages() {
        addPage(Screen.PAGE_RECOMMENDATIONS, "recommendations", TrackingEvent.LIST_RECOMMENDATIONS);
        // Category tabs come from the stored list only when refreshCategory returns true; a
        // successful refresh calls rebuildPages.
        if (DealRepository.refreshCategory("post_tag_recommendation", new ApiRequestListener<SectionList>(getContext()) {

            @Override
            public void onRequestSuccess(SectionList sectionList) {
                RecommendationsFragment.this.rebuildPages();
            }
        })) {
            for (Category category : DealRepository.sortCategories(DealRepository.getCategoryList("post_tag_recommendation"))) {

                addPage(Screen.PAGE_RECOMMENDATIONS,
                        "recommendations_" + String.valueOf(category.getTimestamp()),
                        TrackingEvent.LIST_CATEGORY_RECOMMENDATIONS,
                        category.getTimestamp() + " - " + category.getTitle());
            }
        }
    }

    @Override
    protected boolean useScrollableTabs() {
        return false;
    }

    @Override
    public String getScreenName() {
        return "Recommendations";
    }
}
