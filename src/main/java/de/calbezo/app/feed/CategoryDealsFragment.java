/*
 * Deal list for a category whose cache key, and with it the request, can be narrowed to a
 * subcategory. onCreate reads categoryId from a "deals_<digits>" key and may restore a saved
 * subcategory from Prefs. getCacheKey then puts subCategoryId in place of the number.
 * createRequest filters by that subcategory plus its direct children when the subcategory appears
 * in the category list.
 */
package de.calbezo.app.feed;

import android.os.Bundle;

import de.calbezo.app.R;
import de.calbezo.core.api.PostTypes;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.lists.DealList;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.request2.PostListRequest;
import de.calbezo.core.base.Prefs;

import java.util.ArrayList;
import java.util.List;

public class CategoryDealsFragment extends PostListFragment {

    /**
     * The initializer runs before onCreate sets categoryId, so getCategoryKey returns "category"
     * at this point.
     */
    private final List<Category> categories = new ArrayList<>(DealRepository.getCategoryMap(
            getCategoryKey()).values());

    private long categoryId;

    private long subCategoryId;

    @Override
    protected com.octo.android.robospice.request.SpiceRequest<DealList> createRequest(int page) {
        if (subCategoryId > 0) {
            Category category = null;
            for (Category c : categories) {
                if (c.getTimestamp() == subCategoryId) {
                    category = c;
                    break;
                }
            }
            if (category != null) {
                List<String> categoryIds = new ArrayList<>();
                categoryIds.add(String.valueOf(subCategoryId));
                for (Category childCategory : category.getChildren())
                    categoryIds.add(String.valueOf(childCategory.getTimestamp()));

                // The filter covers the subcategory and its direct children only, not deeper
                // levels.
                return new PostListRequest(page, 15, false, categoryIds, PostTypes.resolvePostType(getCacheKey()));
            }
        }

        // An unknown or unset subcategory falls back to the superclass request.
        return super.createRequest(page);
    }

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        if (super.getCacheKey().startsWith("deals_")) {
            // super.getCacheKey avoids the override, and all non-digits are stripped, so
            // "deals_42" becomes 42.
            categoryId = Long.parseLong(super.getCacheKey().replaceAll("[^0-9]+", ""));
            subCategoryId = categoryId;
        }
        
        restoreSubCategory();
    }

    @Override
    public String getCacheKey() {
        // Replaces the first "_digits" part, so base "deals_42" with subcategory 57 becomes
        // "deals_57".
        return (subCategoryId > 0) ? super.getCacheKey().replaceFirst("_[0-9]+", "") + "_" + subCategoryId : super.getCacheKey();
    }

    protected String getCategoryKey() {
        return (categoryId > 0) ? super.getCacheKey() : "category";
    }

    protected int getTitleResourceId() {
        return categoryId > 0 ? 0 : R.string.key_deals_category;
    }

    protected int getAllTitleResourceId() {
        return R.string.all_deals;
    }

    private void restoreSubCategory() {
        // Runs only when categoryId is 0, since the title id is 0 otherwise; a missing pref falls
        // back to categoryId.
        if (getTitleResourceId() > 0)
            subCategoryId = Prefs.getLong(getTitleResourceId(), categoryId);
    }

}
