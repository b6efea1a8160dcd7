/*
 * Shows shop categories in a list or grid with a search box over them. Pages are fetched with a
 * "shop" CategoryRequest and stored in the CategoryDao map for the current ordering, keyed by
 * timestamp. Typing filters only the shops already loaded. For that reason, focusing the search
 * field starts a chained "load all" download behind a progress dialog. Each finished page requests
 * the next one until the list is fully loaded or the shared cancelled flag is set by onPause or by
 * cancelling the dialog.
 */
package de.calbezo.app.shops;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.calbezo.app.R;
import de.calbezo.app.base.BaseListFragment;
import de.calbezo.app.base.ListApiCallback;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiSettings;
import de.calbezo.core.api.dao.CategoryDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.request.CategoryRequest;
import de.calbezo.core.api.lists.SectionList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.ui.base.ScreenContract;
import de.calbezo.core.ui.fragment.ContentFragment;
import de.calbezo.core.ui.fragment.RecyclerFragment;
import de.calbezo.core.ui.util.DialogUtils;
import de.calbezo.core.ui.view.ArrayAdapterSearchView;
import de.calbezo.core.ui.view.CategorySearchAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopsList extends BaseListFragment<Category> implements SearchView.OnQueryTextListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener{
	/**
	 * Static, so the open state is shared by all instances and outlives recreation of the
	 * fragment; onCreate reopens the search when it is still true.
	 */
	private static boolean searchOpen;
	
	private boolean gridMode;
	private ArrayAdapter<Category> adapter;
	private ArrayAdapterSearchView searchView;
	/**
	 * Stops the chained load-all downloads. It is set by onPause and by cancelling the dialog,
	 * reset when the search gains focus, and read by the polling runnable and by onShops.
	 */
	private boolean cancelled;
	
	@Override
	public ScreenContract getListScreen(){
		return getPageScreen();
	}
	
	@Override
	public ScreenContract getDetailScreen(){
		return getShopDetailsScreen();
	}
	
	public Screen getShopDetailsScreen(){
		return Screen.SHOP_DETAILS;
	}
	
	public Screen getPageScreen(){
		return Screen.PAGE_SHOPS;
	}
	
	@Override
	protected int getLayoutId(){
		return R.layout.fragment_shops_list;
	}
	
	@Override
	protected int getItemLayoutId(int viewType){
		return isGridMode() ? R.layout.item_shop_grid :R.layout.item_shop;
	}
	
	@Override
	protected RecyclerFragment<Category>.ViewHolder createViewHolder(View view, int viewType){
		return new ShopViewHolder(view);
	}
	
	@Override
	protected boolean showsHeader(){
		return true;
	}
	
	@Override
	protected boolean isGridMode(){
		return gridMode;
	}
	
	@Override
	protected int getColumnCount(){
		// Wide-screen grid gives 3 columns, a grid otherwise gives 2, and list mode gives 1.
		return isGridMode() ? isWideScreen() ? 3 : 2 : 1;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The grid preference is read only here, so a change takes effect only when the fragment
		// is created again.
		gridMode = Prefs.isGridEnabled();
		if (searchOpen)
		showSearch();
	}
	
	@Override
	protected void onViewCreated(View rootView){
		super.onViewCreated(rootView);
		searchView = (ArrayAdapterSearchView)rootView.findViewById(R.id.searchView);
		searchView.setIconifiedByDefault(false);
		searchView.setQueryHint(AppInfo.getResources().getString(R.string.search_shops));
		searchView.setOnQueryTextListener(this);
		searchView.setOnItemClickListener(this);
		searchView.setOnQueryTextFocusChangeListener(this);
		// Assigns the adapter field before any query callback reads it; onQueryTextSubmit calls
		// adapter.isEmpty().
		setAdapter(new CategorySearchAdapter(getContext()));
	}
	
	@Override
	public void onPause(){
		cancelled = true;
		super.onPause();
	}
	
	@Override
	protected boolean isSearchOpen(){
		return searchOpen;
	}
	
	@Override
	public void onSearchOpenChanged(boolean isOpen){
		super.onSearchOpenChanged(isOpen);
		searchOpen = isOpen;
	}
	
	@Override
	protected void onSearchClosed(){
		searchOpen = false;
		searchView.clearFocus();
		super.onSearchClosed();
	}
	
	@Override
	public List<Category> getCategories(){
		// Builds a new list from the map values each call, so callers do not add to or remove from
		// the map through it.
		return new ArrayList<>(CategoryDao.getCategoryMap(getOrdering()).values());
	}
	
	@Override
	protected final long getLastUpdate(String ordering){
		Long time = CategoryDao.getCache().lastCategoryUpdates.get(ordering);
		// An ordering that has never been fetched reads as time 0, so it counts as older than any
		// stored change time.
		return time != null ? time : 0;
	}
	
	@Override
	protected final void setLastUpdate(String ordering){
		CategoryDao.getCache().lastCategoryUpdates.put(ordering, System.currentTimeMillis());
	}
	
	@Override
	protected boolean needsUpdate(String ordering){
		// Also reloads when ApiSettings holds a later time for this ordering than the last local
		// fetch.
		return super.needsUpdate(ordering) ||
			getLastUpdate(ordering) < ApiSettings.getInstance().getLastChange(ordering);
	}
	
	@Override
	protected void loadItems(boolean forceUpdate){
		prepareLoad();
		// A forced update clears the stored shops and starts over; otherwise one more page is
		// appended.
		downloadShops(forceUpdate ? DownloadMode.REFRESH : DownloadMode.NEXT_PAGE, null);
	}
	
	@Override
	protected int getTopOffset(){
		return AppInfo.getResources().getDimensionPixelSize(R.dimen.top_no_section_offset);
	}
	
	@Override
	public boolean onQueryTextSubmit(String query){
		// Blank queries do nothing. Otherwise the first suggestion is opened, or the no_shops
		// message is shown when there are no matches.
		if (!query.trim().isEmpty()){
			if (adapter.isEmpty()){
				showMessage(R.string.no_shops);
			} else{
				// Passing nulls is fine because onItemClick reads only the position.
				onItemClick(null, null, 0, 0);
			}
		}
		return true;
	}
	
	@Override
	public boolean onQueryTextChange(String query){
		if (isSearchReady()){
			if (query.trim().isEmpty()){
				setAdapter(new CategorySearchAdapter(getContext()));
			} else{
				List<Category> filtered = new ArrayList<>();
				for (Category category : getItems())
					if (CategorySearchAdapter.matches(category.getTitle(), query)){
						filtered.add(category);
					}
				setAdapter(new CategorySearchAdapter(getContext(), query, filtered));
			}
		}
		return true;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus){
		// The dialog is also shown when the list is fully loaded but idle; in that case the first
		// run of the runnable dismisses it at once.
		if (hasFocus && (!isFullyLoaded() || isIdle())){
			cancelled = false;
			// Loads the remaining shops page by page so the search covers all of them
			final ProgressDialog progressDialog = DialogUtils.showProgress(getContext(),
				AppInfo.getResources().getString(R.string.loading_shops, getItems().size()), true);
			// If no dialog is returned, no extra pages are loaded for the search.
			if (progressDialog != null){
				progressDialog.setOnCancelListener(di -> {
					cancelled = true;
					searchView.clearFocus();
					searchView.setText("");
				});
				// Polls every 100 ms until the list is idle, then starts one ALL download, which
				// continues itself from onShops. Full loading or cancellation ends the polling by
				// dismissing the dialog.
				getHandler().post(new Runnable(){
					@Override
					public void run(){
						if (isFullyLoaded() || cancelled)
							DialogUtils.dismiss(progressDialog);
						else if (isIdle())
							downloadShops(DownloadMode.ALL, progressDialog);
						else
							ContentFragment.getHandler().postDelayed(this, 100);
					}
				});
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// The position refers to the current adapter, which may be a filtered suggestion list, not
		// the full list.
		final Category category = adapter.getItem(position);
		if (category != null){
			for (Category origin : getItems()){
				// Timestamps are the map keys used in saveShops, so they identify the same shop in
				// the full list. Its index is then turned into a list position for openItem.
				if (origin.getTimestamp() == category.getTimestamp()){
					searchView.clearFocus();
					openItem(null, toListPosition(getItems().indexOf(origin)));
				}
			}
		}
	}
	
	private void setAdapter(ArrayAdapter<Category> adapter){
		this.adapter = adapter;
		searchView.setAdapter(adapter);
	}
	
	/**
	 * REFRESH clears stored shops and reloads; NEXT_PAGE fetches one page after the loaded items;
	 * ALL keeps fetching pages while a progress dialog is shown.
	 */
	private enum DownloadMode{
		REFRESH, NEXT_PAGE, ALL
	}
	
	/**
	 * Binds a shop title and logo into either the grid or the list item layout chosen by
	 * getItemLayoutId.
	 */
	private class ShopViewHolder extends RecyclerFragment<Category>.ViewHolder{
		private final TextView titleView;
		private final ImageView iconView;
		private final View progressView;
		
		private ShopViewHolder(View itemView){
			super(itemView);
			titleView = (TextView)itemView.findViewById(R.id.tvShop);
			iconView = (ImageView)itemView.findViewById(R.id.ivImage);
			progressView = itemView.findViewById(R.id.progress);
		}
		
		@Override
		public void bind(int position, Category category){
			titleView.setText(category.getTitle());
			ImageRequest.load(category.getLogoUrl(), iconView, progressView, 0, getImageOptions());
		}
	}
	
	private void downloadShops(final DownloadMode mode, final ProgressDialog progressDialog){
		// The current item count and the refresh flag go into getQueryParams. After 40 loaded
		// items the next request is built from 40.
		Api.execute(new CategoryRequest("shop",
					CategoryDao.getQueryParams(getItems().size(), mode == DownloadMode.REFRESH)),
				new ListApiCallback(this, mode == DownloadMode.REFRESH, R.string.app_error_shops){
				@Override
				public void onResult(Object result){
					onShops((SectionList)result);
				}
				
				@Override
				public void onItems(List items){
					onShops((SectionList)items);
				}
				
				@Override
				protected void saveItems(List items){
					saveShops((SectionList)items);
				}
				
				protected void saveShops(SectionList apiResult){
					Map<Long, Category> shops =
						CategoryDao.getCategoryMap(ShopsList.this.getOrdering());
					// On refresh the stored map is emptied first. Entries sharing a timestamp
					// overwrite each other rather than being duplicated.
					if (mode == DownloadMode.REFRESH)
						shops.clear();
					for (Category c : apiResult)
						shops.put(c.getTimestamp(), c);
				}
				
				public void onShops(SectionList apiResult){
					super.onItems(apiResult);
					if (progressDialog != null){
						// The chain stops when everything is loaded, the load was cancelled, or
						// the mode is not ALL. Otherwise the message shows the new count and the
						// next page is requested with the same dialog.
						if (ShopsList.this.isFullyLoaded() || ShopsList.this.cancelled || mode != DownloadMode.ALL){
							DialogUtils.dismiss(progressDialog);
						} else{
							progressDialog.setMessage(AppInfo.getResources().getString(
									R.string.loading_shops, ShopsList.this.getItems().size()));
							ShopsList.this.downloadShops(mode, progressDialog);
						}
					}
				}
			});
	}
}
