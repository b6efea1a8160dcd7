/*
 * Adapter over categories with a drop-down layout, which fills itself on construction from one of
 * three sources chosen by cacheKey. Keys starting with "deals_" use the children of a parent
 * category; otherwise the server is used when the repository marks the key stale, and the
 * repository's cached list when it does not. Subclasses get the sorted categories through
 * onItemsLoaded and a completion signal through onLoadFinished. That flag is true on the
 * child-category and server paths. isLoading stops overlapping loads.
 */
package de.calbezo.app.main;

import android.content.Context;
import android.widget.ArrayAdapter;

import de.calbezo.app.R;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.lists.SectionList;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.request2.GetCategoriesRequest;

import java.util.List;
import java.util.Map;

/**
 * Adapter für Kategorien, die zwischengespeichert oder vom Server geladen werden
 */
public abstract class DealCacheAdapter extends ArrayAdapter<Category> {

	private final String cacheKey;
	/**
	 * Set at the start of loadItems and cleared on every finishing path, including both request
	 * callbacks, so a call made while a request is pending returns at once.
	 */
	private boolean isLoading;
	private final List<Category> items;

	public DealCacheAdapter(Context context, List<Category> items, String cacheKey) {
		this(context, items, cacheKey, R.layout.item_simple, R.layout.item_simple);
	}

	public DealCacheAdapter(Context context, List<Category> items, String cacheKey, int layouId, int dropDownId) {
		super(context, layouId, items);
		setDropDownViewResource(dropDownId);
		// The same list object the ArrayAdapter displays, so addAll fills the adapter directly.
		this.items = items;
		this.cacheKey = cacheKey;
		loadItems();
	}

	public void loadItems() {
		if(isLoading) {
			return;
		}
		isLoading = true;

		if(cacheKey.startsWith("deals_")) {
			// Unterkategorien der Vaterkategorie anzeigen
			long parentId = Long.parseLong(cacheKey.replaceAll("[^0-9]+", ""));

			// The parent id is the key's digits joined together, so "deals_42" gives 42, and it is
			// looked up in the map for this same key.
			Category category = DealRepository.getCategoryMap(cacheKey).get(parentId);
			if(category != null) {
				List<Category> children = category.getChildren();
				if(children != null) {
					onItemsLoaded(DealRepository.sortCategories(children));
				}
			}
			onLoadFinished(true);
			isLoading = false;
		}
		else if(DealRepository.isCategoryStale(cacheKey)) {
			// Veraltete Kategorien vom Server laden
			fetchRemoteItems();
		}
		else if(items.isEmpty()) {
			// Liste mit zwischengespeicherten Daten füllen
			items.addAll(DealRepository.getCategoryList(cacheKey));
			onItemsLoaded(DealRepository.sortCategories(items));
			onLoadFinished(false);
			isLoading = false;
		}
		else {
			// A list that already has items is left as is and is only reported finished.
			onLoadFinished(false);
			isLoading = false;
		}
	}

	private void fetchRemoteItems() {
		// Captured before the request, so the stored update time marks when the fetch started.
		final long currentTimeMillis = System.currentTimeMillis();

		Api.execute(new GetCategoriesRequest(cacheKey), new ApiRequestListener<SectionList>(getContext(), R.string.app_error_categories) {

			@Override
			public void onRequestSuccess(SectionList result) {
				// Listen speichern
				final Map<Long, Category> map = DealRepository.getCategoryMap(cacheKey);
				// The map is rebuilt keyed by timestamp; the second pass then links each category
				// to its parent when that parent is in the same result.
				map.clear();
				for(Category category : result) {
					map.put(category.getTimestamp(), category);
				}

				for(Category section : result) {
					Long parentId = section.getParentId();

					if(map.containsKey(parentId)) {
						Category parent = map.get(parentId);
						parent.addChild(section);
						section.setParentNode(parent);
					}

				}

				// Zeitstempel aktualisieren
				DealRepository.setLastCategoryUpdate(cacheKey, currentTimeMillis);
				onItemsLoaded(DealRepository.sortCategories(DealRepository.getCategoryList(cacheKey)));
				onLoadFinished(true);
				isLoading = false;
			}

			@Override
			protected void onBeforeError(com.octo.android.robospice.persistence.exception.SpiceException e) {
				// Bei Netzwerkproblemen zwischengespeicherte Einträge laden
				if(items.isEmpty()) {
					// On failure, cached categories fill the list only if it is empty; the finish
					// is still reported with true.
					items.addAll(DealRepository.getCategoryList(cacheKey));
					onItemsLoaded(DealRepository.sortCategories(items));
				}
				onLoadFinished(true);
				isLoading = false;
			}
		});
	}

	protected void onLoadFinished(boolean remote) {}
	protected abstract void onItemsLoaded(List<Category> items);

}
