/*
 * Loads shop categories in pages, stores them in DealRepository's category map for the cache key,
 * and shows them as a list or grid chosen from Prefs. A search field filters the loaded items into
 * a suggestion adapter. Focusing the field opens a progress dialog and pulls further pages in ALL
 * mode. Every load goes through loadShops, whose ListLoadCallback stores the result, merges it
 * into the list and, in ALL mode, requests the next page while the dialog stays open. A static
 * loadOnResume flag mirrors the loading state across instances, so a pending load restarts when
 * the next instance is created.
 */
package de.calbezo.app.shops;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import de.calbezo.app.R;
import de.calbezo.app.base.BaseListFragment;
import de.calbezo.app.base.ListLoadCallback;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.AppBootstrap;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.lists.SectionList;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.request2.GetCategoriesRequest;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.fragment.BaseFragment;
import de.calbezo.core.ui.util.DialogHelper;
import de.calbezo.core.ui.view.ArrayAdapterSearchView;
import de.calbezo.core.ui.view.SearchAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopListFragment extends BaseListFragment<Category>
        implements View.OnFocusChangeListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

    /**
     * Static, so it outlives the fragment. setLoading writes it, fetchData clears it, and onCreate
     * restarts loading when it is set.
     */
    private static boolean loadOnResume;
    private ArrayAdapterSearchView searchView;
    /**
     * The current suggestion adapter. It is replaced on each query change and read by submit and
     * item click.
     */
    private ArrayAdapter<Category> adapter;
    private boolean gridMode;
    /**
     * Set by onPause or by cancelling the dialog. It stops both the ALL-mode page chain and the
     * focus poll.
     */
    private boolean loadCancelled;

    @Override
    public ScreenFactory getScreenType() {
        return getShopsPage();
    }

    @Override
    public ScreenFactory getPageInfo() {
        return getShopDetailsScreen();
    }

    public Screen getShopDetailsScreen() {
        return Screen.SHOP_DETAILS;
    }

    public Screen getShopsPage() {
        return Screen.PAGE_SHOPS;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shops_list;
    }

    @Override
    protected int getItemLayoutResId(int screen) {
        // createItemHolder always returns ShopViewHolder, so both layouts must provide the ids it
        // looks up.
        return isGridLayout() ? R.layout.item_shop_grid : R.layout.item_shop;
    }

    @Override
    protected ItemViewHolder createItemHolder(View view, int screen) {
        return new ShopViewHolder(view);
    }

    @Override
    protected boolean isGridLayout() {
        return gridMode;
    }

    @Override
    protected int getSpanCount() {
        // Grid mode uses 3 columns on tablets and 2 on phones, and list mode uses 1.
        return isGridLayout() ? isTablet() ? 3 : 2 : 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation, so a changed preference applies only when the fragment is
        // recreated.
        gridMode = Prefs.isGridEnabled();

        if (loadOnResume) {
            startLoading();
        }
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        searchView = view.findViewById(R.id.searchView);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(AppInfo.getResources().getString(R.string.search_shops));
        searchView.setOnQueryTextListener(this);
        searchView.setOnItemClickListener(this);
        searchView.setOnQueryTextFocusChangeListener(this);
        // Sets an initial adapter so that submit and item click find one before any query is
        // typed.
        setSearchAdapter(new SearchAdapter(getContext()));
    }

    @Override
    public void onPause() {
        // Any pending ALL-mode callback checks this flag before requesting another page.
        loadCancelled = true;
        super.onPause();
    }

    @Override
    protected boolean isInitialLoading() {
        // Initial loading is reported from the static flag, not from this instance's own state.
        return loadOnResume;
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        // Every loading change is mirrored here, so an instance created while a load is pending
        // restarts it in onCreate.
        loadOnResume = loading;
    }

    @Override
    protected void fetchData() {
        loadOnResume = false;
        // Losing focus does not start a load, because onFocusChange acts only when focus is
        // gained.
        searchView.clearFocus();
        super.fetchData();
    }

    @Override
    public List<Category> getDefaultItems() {
        // Copies the cached categories for this cache key into a new list, which the callbacks use
        // as their error fallback.
        return new ArrayList<>(DealRepository.getCategoryMap(getCacheKey()).values());
    }

    @Override
    final protected long getStoredTime(String cacheKey) {
        Long timestamp = DealRepository.getStore().lastCategoryUpdates.get(cacheKey);
        // A key that was never updated reads as 0, so it counts as older than any positive
        // modified time.
        return timestamp != null ? timestamp : 0L;
    }

    @Override
    final protected void clearCacheEntry(String cacheKey) {
        // Records the current time as the key's last update instead of removing the entry.
        DealRepository.getStore().lastCategoryUpdates.put(cacheKey, System.currentTimeMillis());
    }

    @Override
    protected boolean isExpired(String cacheKey) {
        // Also expires when the app metadata reports a newer modification than the stored update;
        // for example, stored 1000 and modified 2000 gives true.
        return super.isExpired(cacheKey) || getStoredTime(cacheKey) < AppBootstrap.getAppMetaData().getModifiedTime(cacheKey);
    }

    @Override
    protected void loadPage(boolean refresh) {
        showRefresh();
        // Maps refresh to REFRESH and anything else to NEXT_PAGE, never to ALL, and passes no
        // dialog.
        loadShops(refresh ? LoadMode.REFRESH : LoadMode.NEXT_PAGE, null);
    }

    @Override
    protected boolean isSelectable() {
        return true;
    }

    @Override
    protected int getFirstItemSpacing() {
        return AppInfo.getResources().getDimensionPixelSize(R.dimen.top_no_section_offset);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Blank queries are ignored. Otherwise the first suggestion is opened, as if position 0
        // were tapped.
        if (!query.trim().isEmpty()) {
            if (adapter.isEmpty()) {
                showToast(R.string.no_shops);
            } else {
                onItemClick(null, null, 0, 0);
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Suggestions come only from items already loaded, matched by title through
        // SearchAdapter.matches. A blank query resets to a query-less adapter.
        if (isInteractive()) {
            if (query.trim().isEmpty()) {
                setSearchAdapter(new SearchAdapter(getContext()));
            } else {
                final List<Category> items = new ArrayList<>();
                for (Category category : getItems()) {
                    if (SearchAdapter.matches(category.getTitle(), query)) {
                        items.add(category);
                    }
                }
                setSearchAdapter(new SearchAdapter(getContext(), query, items));
            }
        }
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Acts only when focus is gained and either no load is running or the list is cacheable.
        if (hasFocus && (!isLoading() || isCacheable())) {
            loadCancelled = false;
            // The dialog is cancelable, its message shows the current item count, and a null
            // dialog ends the handler.
            final ProgressDialog dialog = DialogHelper.showProgressDialogWithMessage(getContext(),
                    AppInfo.getResources().getString(R.string.loading_shops, getItems().size()), true);
            if (dialog == null) {
                return;
            }
            dialog.setOnCancelListener(this::onLoadingCancelled);
            // The posted runnable waits for the current load. It dismisses the dialog if a load is
            // running or the user cancelled, starts the ALL chain when the list is cacheable, and
            // otherwise checks again every 100 ms.
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (isLoading() || loadCancelled) {
                        DialogHelper.dismissDialog(dialog);
                    } else if (isCacheable()) {
                        loadShops(LoadMode.ALL, dialog);
                    } else {
                        BaseFragment.getMainHandler().postDelayed(this, 100L);
                    }
                }
            });
        }
    }

    /**
     * Stops the chain, drops focus and empties the search text.
     */
    private void onLoadingCancelled(final DialogInterface d) {
        loadCancelled = true;
        searchView.clearFocus();
        searchView.setText("");
    }

    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long id) {
        // Matching by timestamp finds the same shop in the main list, and every match drops focus
        // and opens that item at its data position.
        final Category item = adapter.getItem(position);
        if (item != null) {
            for (Category category : getItems()) {
                if (category.getTimestamp() == item.getTimestamp()) {
                    searchView.clearFocus();
                    onItemClick(null, toDataPosition(getItems().indexOf(category)));
                }
            }
        }
    }

    private void setSearchAdapter(final ArrayAdapter<Category> adapter) {
        this.adapter = adapter;
        searchView.setAdapter(adapter);
    }

    private void loadShops(final LoadMode mode, final ProgressDialog dialog) {
        // Page size comes from DealRepository.getLargePageCount, using the current item count and
        // whether this is a refresh.
        GetCategoriesRequest request = new GetCategoriesRequest("shop", DealRepository.getLargePageCount(getItems().size(), mode == LoadMode.REFRESH));
        // The callback captures mode and dialog, so each chained ALL request reuses both.
        ListLoadCallback<Category, SectionList> listener = new ListLoadCallback<Category, SectionList>(ShopListFragment.this, mode == LoadMode.REFRESH, R.string.app_error_shops) {
            @Override
            public void onRequestSuccess(SectionList categories) {
                finishLoad(categories);
            }

            @Override
            protected void onListLoaded(SectionList categories) {
                storeShops(categories);
            }

            protected void storeShops(final SectionList categories) {
                final Map<Long, Category> map = DealRepository.getCategoryMap(getCacheKey());
                // Only a refresh empties the map; other modes add or overwrite entries by
                // timestamp.
                if (mode == LoadMode.REFRESH) {
                    map.clear();
                }
                for (Category category : categories) {
                    map.put(category.getTimestamp(), category);
                }
            }

            public void finishLoad(SectionList categories) {
                // The base handler runs first, calling onListLoaded and merging the items before
                // the dialog is updated.
                super.onRequestSuccess(categories);
                if (dialog != null) {
                    // in ALL mode the next page is requested while the dialog stays open
                    if (isLoading() || loadCancelled || mode != LoadMode.ALL) {
                        DialogHelper.dismissDialog(dialog);
                    } else {
                        // The message shows the new item count, and then the next page is
                        // requested with the same dialog and mode.
                        dialog.setMessage(AppInfo.getResources().getString(R.string.loading_shops, getItems().size()));
                        loadShops(mode, dialog);
                    }
                }
            }
        };
        Api.execute(request, listener);
    }

    /**
     * REFRESH replaces the items, NEXT_PAGE appends one page, and ALL appends page after page
     * while the search dialog is open.
     */
    private enum LoadMode {
        REFRESH, NEXT_PAGE, ALL;
    }

    private class ShopViewHolder extends ItemViewHolder {
        private final TextView nameView;
        private final ImageView imageView;
        private final View progressBar;

        private ShopViewHolder(View view) {
            super(view);
            // These ids are looked up once per holder and reused for every bound item.
            nameView = view.findViewById(R.id.tvShop);
            imageView = view.findViewById(R.id.ivImage);
            progressBar = view.findViewById(R.id.progress);

        }

        @Override
        public void bindItem(final int screen, final Category item) {
            nameView.setText(item.getTitle());
            ImageRequest.load(item.getLogoUrl(), imageView, progressBar, 0, getRecyclerView());
        }
    }

}
