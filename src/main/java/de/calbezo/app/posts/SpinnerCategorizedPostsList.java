/*
 * A post list filtered by category, whose header row holds a category spinner. The selected
 * category id drives both the page query (the category plus its direct children) and the screen
 * name. A screen whose base name starts with "deals_" gets a fixed category parsed from that name.
 * Otherwise, the selection is stored in preferences and restored on creation and on every header
 * bind. The spinner adapter rebuilds the shared categories list with a leading "all" entry whose
 * id is the fixed category (0 when there is none), so spinner position 0 always means the
 * unfiltered or fixed view.
 */
package de.calbezo.app.posts;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.core.view.ViewCompat;

import de.calbezo.app.main.CategoryAdapter;
import de.calbezo.core.api.FilterDefaults;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;

import shared.resources.IdRes;
import shared.resources.LayoutRes;
import shared.resources.StringRes;

public class SpinnerCategorizedPostsList extends CategoryPostsList {

    /**
     * Filled by CategorySpinnerAdapter, and also handed to it as its backing list. Index 0 is the
     * synthetic "all" entry, so spinner positions equal indices here.
     */
    private final List<Category> categories = new ArrayList<>();

    /**
     * Only positive values filter the query and change the screen name; 0 means no narrowing
     * beyond the base list.
     */
    private long selectedCategoryId;
    /**
     * Non-zero only on "deals_" screens. It then disables preference persistence through
     * getPreferenceKey and labels the "all" entry.
     */
    private long fixedCategoryId;

    private void restoreSelectedCategory() {
        if (getPreferenceKey() > 0) {
            // The preference key is positive only when fixedCategoryId is 0, so the default here
            // is effectively 0, meaning no selection.
            selectedCategoryId = Preferences.getLongOrDefault(getPreferenceKey(), fixedCategoryId);
        }
    }

    protected int getAllLabelRes() {
        return  StringRes.ALL_CATEGORIES;
    }

    @Override protected Single<PostList> createPageObservable(int page) {
        if (selectedCategoryId > 0) {
            Category selectedCategory = null;

            for (Category category : categories) {
                // Categories are matched by getTimestamp. If the selected id is not in the loaded
                // list (for example, before the spinner adapter has filled it), the query falls
                // back to the parent's.
                if (category.getTimestamp() == selectedCategoryId) {
                    selectedCategory = category;
                    break;
                }
            }
            if (selectedCategory != null) {
                // Posts of the selected category and its child categories
                List<String> keys = new ArrayList<>();
                // A selected id 12 with children 31 and 32 gives keys "12", "31", "32".
                // Grandchildren are not included.
                keys.add(String.valueOf(selectedCategoryId));

                for (Category childCategory : selectedCategory.getChildren()) {
                    keys.add(String.valueOf(childCategory.getTimestamp()));
                }
                return repository.searchPosts(page, false, false, keys, FilterDefaults.getDefaults(getScreenName()));
            }
        }
        return super.createPageObservable(page);
    }

    @Override protected RecyclerScreenFragment<Post>.ItemHolder createViewHolder(View view, int type) {
        if (type == -3) {
            return new CategorySpinnerHolder(view);
        } else {
            return super.createViewHolder(view, type);
        }
    }

    @Override
    public String getScreenName() {
        // With base name "deals_7" and selected id 12, "_7" is stripped and "_12" appended, giving
        // "deals_12". With no positive selection the base name is returned unchanged.
        return selectedCategoryId > 0 ? super.getScreenName().replaceFirst("_[0-9]+", "") + '_' + selectedCategoryId : super.getScreenName();
    }

    @Override protected String getCategoryKey() {
        // Fixed screens use their own base screen name as the category key; all others share the
        // "category" key.
        return fixedCategoryId > 0 ? super.getScreenName() : "category";
    }

    @Override protected int getItemLayout(int type) {
        if (type == -3) {
            return LayoutRes.CATEGORY_SPINNER;
        } else {
            return super.getItemLayout(type);
        }
    }

    @Override protected int getPreferenceKey() {
        // 0 signals that the selection is not persisted: fixed screens always start from their
        // fixed category.
        return fixedCategoryId > 0 ? 0 :  StringRes.PREF_CATEGORY;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (super.getScreenName().startsWith("deals_")) {
            // For "deals_45" every non-digit run is removed, leaving 45. All digits in the name
            // are concatenated, and a name with no digits makes parseLong throw. Selection and
            // fixed id start equal.
            selectedCategoryId = fixedCategoryId = Long.parseLong(super.getScreenName().replaceAll("[^0-9]+", ""));
        }
            // This must follow the fixed-id parsing, because getPreferenceKey depends on
            // fixedCategoryId.
            restoreSelectedCategory();

    }

    @Override protected int getHeaderCount() {
        return 1;
    }

    private class CategorySpinnerHolder extends RecyclerScreenFragment<Post>.SpacerHolder implements AdapterView.OnItemSelectedListener {

        private final CategoryAdapter adapter;
        private final Spinner spinner;

        /**
         * Each bind re-reads the stored selection and moves the spinner to that category's index.
         * If the id is not among the loaded categories, the spinner's position is left unchanged.
         */
        @Override public void onBind(int position) {
            super.onBind(position);
            if (spinner != null) {
                adapter.refresh();
                restoreSelectedCategory();

                for (Category category : categories) {
                    if (category.getTimestamp() == selectedCategoryId) {
                        spinner.setSelection(categories.indexOf(category));
                        break;
                    }
                }
            }
        }

        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the synthetic "all" entry. It maps to null, so the id falls back to
            // fixedCategoryId.
            Category category = position > 0 ? categories.get(position) : null;
            long categoryId = category != null ? category.getTimestamp() : fixedCategoryId;

            // Only a real change stores the choice and reloads. Reselecting the current category
            // just redraws the header row.
            if (categoryId != selectedCategoryId) {
                selectedCategoryId = categoryId;

                if (getPreferenceKey() > 0) {
                    Preferences.setLong(getPreferenceKey(), categoryId);
                }

                // RecyclerView throws if its adapter is notified while it is computing layout, so
                // the reload is skipped in that case and while the header is detached.
                if (!getRecyclerView().isComputingLayout() && ViewCompat.isAttachedToWindow(itemView)) {
                    loadIfAttached();
                }
            } else if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                getAdapter().notifyItemChanged(toAdapterPosition(0));
            }

            // Choosing the "all" entry yields fixedCategoryId and is not tracked; any other
            // category is tracked with its key.
            if (categoryId != fixedCategoryId) {
                Action.CATEGORY_VIEW.track(Category.buildTrackingParams(getCategoryKey(), category));
            }
        }

        @Override public void onNothingSelected(AdapterView<?> parent) {}

        private CategorySpinnerHolder(View itemView) {
            super(itemView);
            spinner = itemView.findViewById(IdRes.category_spinner);
            if (spinner != null) {
                // adapter is final, so it is assigned on both branches; it stays null when the
                // inflated layout has no spinner.
                spinner.setAdapter(adapter = new CategorySpinnerAdapter());
                spinner.setOnItemSelectedListener(this);
                // Binding here applies the saved selection as soon as the spinner exists.
                onBind(0);
            } else {
                adapter = null;
            }
        }
    }

    private class CategorySpinnerAdapter extends CategoryAdapter {

        @Override public void setLoading(boolean loading) {
            // A loading-state change only redraws the spinner header row, guarded against layout
            // computation like the other notifications.
            if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                getAdapter().notifyItemChanged(toAdapterPosition(0));
            }
        }

        @Override public void showCategories(List<Category> categories) {
            // The argument is copied before the shared list is cleared, so its entries survive
            // even if both refer to the same list.
            categories = new ArrayList<>(categories);

            SpinnerCategorizedPostsList.this.categories.clear();
            // Non-fixed screens use the plain "all" label. Fixed screens format the fixed
            // category's name, looked up by id in the category map for getCategoryKey.
            String allString = fixedCategoryId == 0 ? AppInfo.getResources().getString(getAllLabelRes()) :
                               AppInfo.getResources()
                                         .getString(StringRes.CATEGORY_FORMAT,
                                                 PostDao.getCategoryMap(getCategoryKey()).get(fixedCategoryId).getName());


            // The synthetic entry goes first with the fixed id, which keeps position 0 mapped to
            // the unfiltered or fixed view.
            SpinnerCategorizedPostsList.this.categories.add(new Category(fixedCategoryId, allString));

            SpinnerCategorizedPostsList.this.categories.addAll(categories);
            notifyDataSetChanged();
        }

        private CategorySpinnerAdapter() {
            // The base adapter receives the fragment's own categories list, so the spinner
            // displays the same entries that onItemSelected indexes.
            super(SpinnerCategorizedPostsList.this.getContext(), categories, repository, getCategoryKey(), LayoutRes.CATEGORY_ITEM, LayoutRes.CATEGORY_DROPDOWN);
        }
    }
}
