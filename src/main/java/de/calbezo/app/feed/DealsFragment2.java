package de.calbezo.app.feed;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.octo.android.robospice.request.SpiceRequest;

import de.calbezo.app.R;
import de.calbezo.app.main.DealCacheAdapter;
import de.calbezo.core.api.PostTypes;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.lists.DealList;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.request2.PostListRequest;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.TrackingEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Deal list with a spinner header row for picking a subcategory. The choice lives in
 * selectedCategoryId and is stored in preferences only when getTitleResourceId() is positive,
 * using that ID as the key.
 */
public class DealsFragment2 extends CategoryDealsFragment {
    private final List<Category> spinnerCategories = new ArrayList<>();

    private long initialCategoryId;
    private long selectedCategoryId;

    @Override
    protected int getItemLayoutResId(int itemType) {
        switch (itemType) {
            // Spinner header
            case VIEW_TYPE_HEADER:
                return R.layout.item_action_spinner;
            default:
                return super.getItemLayoutResId(itemType);
        }
    }

    @Override
    protected ItemViewHolder createItemHolder(View view, int itemType) {
        switch (itemType) {
            case VIEW_TYPE_HEADER:
                return new SpinnerViewHolder(view);
            default:
                return super.createItemHolder(view, itemType);
        }
    }

    @Override
    protected SpiceRequest<DealList> createRequest(final int currentOffset) {
        // Check for drop-down categories
        if (selectedCategoryId > 0) {
            // First find out which category has been selected
            Category selected = null;
            // getTimestamp() is used as the category ID everywhere in this class.
            for (Category category : spinnerCategories) {
                if (category.getTimestamp() == selectedCategoryId) {
                    selected = category;
                    break;
                }
            }

            if (selected != null) {
                // Build a list of all child IDs and send a special request
                final List<String> ids = new ArrayList<>();
                // The selected parent comes first, then its direct children, e.g. parent 12 with
                // children 31 and 32 requests ["12", "31", "32"].
                ids.add(String.valueOf(selectedCategoryId));
                for (Category child : selected.getChildren()) {
                    ids.add(String.valueOf(child.getTimestamp()));
                }
                return new PostListRequest(currentOffset, 15, false, ids, PostTypes.resolvePostType(getCacheKey()));
            }
        }
        // With no selection, or a selected ID not yet in the loaded list, the parent's request is
        // used.
        return super.createRequest(currentOffset);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load this category ID if it's an home deals screen
        if (super.getCacheKey().startsWith("deals_")) {
            // Only the digits are kept, e.g. "deals_42" gives 42. The key must contain a number,
            // since parseLong throws on an empty string.
            initialCategoryId = Long.parseLong(super.getCacheKey().replaceAll("[^0-9]+", ""));
            selectedCategoryId = initialCategoryId;
        }

        // Load preferences if this supports drop-down categories
        restoreSelectedCategory();
    }

    @Override
    public String getCacheKey() {
        // Replaces the first "_<digits>" with the selected ID, e.g. "deals_42" with 57 selected
        // becomes "deals_57"; a key without digits, such as "category", becomes "category_57".
        return selectedCategoryId > 0 ? super.getCacheKey().replaceFirst("_[0-9]+", "") + '_' + selectedCategoryId : super.getCacheKey();
    }

    @Override
    protected String getCategoryKey() {
        // Screens opened for a fixed parent category look up categories by their own key; all
        // others use the top-level "category" set.
        return initialCategoryId > 0 ? super.getCacheKey() : "category";
    }

    @Override
    protected int getTitleResourceId() {
        // Zero means the selection is never persisted for a fixed parent category; otherwise this
        // resource ID is the preference key.
        return initialCategoryId > 0 ? 0 : R.string.key_deals_category;
    }

    @Override
    protected int getAllTitleResourceId() {
        return R.string.all_deals;
    }

    private void restoreSelectedCategory() {
        if (getTitleResourceId() > 0) {
            // Only screens with a preference key restore a stored selection; initialCategoryId is
            // passed as the default.
            selectedCategoryId = Prefs.getLong(getTitleResourceId(), initialCategoryId);
        }
    }

    @Override
    protected int getHeaderCount() {
        // Use a header for the spinner
        return 1;
    }

    private class SpinnerViewHolder extends BlankViewHolder implements AdapterView.OnItemSelectedListener {
        private final Spinner spinner;
        private final DealCacheAdapter adapter;

        private SpinnerViewHolder(View parent) {
            super(parent);

            spinner = parent.findViewById(R.id.sSpinner);
            if (spinner != null) {
                adapter = new CategoryAdapter();
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(this);
                // The holder binds itself right away, so the items load and the stored selection
                // is applied as soon as the spinner exists.
                onBindPlaceholder(0);
            } else {
                adapter = null;
            }
        }

        @Override
        public void onBindPlaceholder(int position) {
            super.onBindPlaceholder(position);

            if (spinner != null) {
                adapter.loadItems();

                // Restore the saved category selection
                restoreSelectedCategory();

                // Loop through the categories and select the matching category
                for (Category category : spinnerCategories) {
                    if (category.getTimestamp() == selectedCategoryId) {
                        spinner.setSelection(spinnerCategories.indexOf(category));
                        return;
                    }
                }
            }
        }

        /**
         * Position 0 is the 'All' entry added in onItemsLoaded and maps back to initialCategoryId.
         * Only a real change of ID saves the choice and reloads.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
            // Determine the selected category
            final Category selected = pos > 0 ? spinnerCategories.get(pos) : null;

            // Only do requests if the category has changed
            long selectedId = (selected != null ? selected.getTimestamp() : initialCategoryId);
            if (selectedId != selectedCategoryId) {
                selectedCategoryId = selectedId;

                // Save the selected category and reload while attached
                if (getTitleResourceId() > 0) {
                    Prefs.putLong(getTitleResourceId(), selectedId);
                }

                // Reload only when both conditions hold; otherwise the new ID is still kept and
                // used by the next createRequest.
                if (!getRecyclerView().isComputingLayout() && androidx.core.view.ViewCompat.isAttachedToWindow(this.itemView)) {
                    loadDataIfActive();
                }
            } else if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                getAdapter().notifyItemChanged(toAdapterPosition(0));
            }

            // Track this category
            if (selectedId != initialCategoryId) {
                // selected is never null here, because position 0 always yields initialCategoryId
                // and is skipped.
                TrackingEvent.CATEGORY_VIEW.track(Category.buildLabel(getCategoryKey(), selected));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> unused) {
        }
    }

    /**
     * Fills spinnerCategories, the same list the spinner adapter was built with, so that spinner
     * positions match list indexes.
     */
    private class CategoryAdapter extends DealCacheAdapter {
        private CategoryAdapter() {
            super(DealsFragment2.this.getContext(), spinnerCategories, getCategoryKey(), R.layout.item_spinner_category_thin, R.layout.item_spinner_category);
        }

        @Override
        public void onItemsLoaded(List<Category> newItems) {
            // Save the categories
            List<Category> children = new ArrayList<>(newItems);
            // newItems is copied before the clear so the children survive even if it is
            // spinnerCategories itself. Index 0 is always the 'All' entry with initialCategoryId; for a
            // parent category its title comes from the category map.
            spinnerCategories.clear();

            // Add the 'All Posts' category above it
            spinnerCategories.add(new Category(initialCategoryId,
                    initialCategoryId == 0 ? AppInfo.getResources().getString(getAllTitleResourceId()) : AppInfo.getResources().getString(R.string.all_posts, DealRepository.getCategoryMap(getCategoryKey()).get(initialCategoryId).getTitle())));

            // Add the child categories
            spinnerCategories.addAll(children);
            notifyDataSetChanged();
        }

        @Override
        public void onLoadFinished(boolean cancelled) {
            if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                getAdapter().notifyItemChanged(toAdapterPosition(0));
            }
        }
    }
}
