/*
 * Shared base for category list screens that load one category set chosen by a string key. The set
 * is refetched through DealRepository when the cached copy is stale. A row type is picked per
 * item, and subclasses supply layouts, holders and click handling. The expanded-id set is shared
 * with subclasses and is emptied by every setItems call that reaches this class, so expansion
 * state is dropped whenever the list is replaced.
 */
package de.calbezo.app.settings;

import de.calbezo.app.R;
import de.calbezo.app.base.FragmentLoadCallback;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.fragment.PagedListFragment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseCategoryFragment extends PagedListFragment<Category> {

	/**
	 * Row type for child rows, and for every row in tree mode; subclasses compare it with the
	 * inherited VIEW_TYPE_ITEM to choose layouts and holders.
	 */
	protected static final int VIEW_TYPE_CHILD = 1;

	/**
	 * Timestamps of root categories whose children are currently spliced into the item list.
	 */
	private final Set<Long> expandedIds = new HashSet<>();

	private String filterKey;

	@Override
	public ScreenFactory getScreenType() {
		return getScreen();
	}

	@Override
	public String getScreenName() {
		// With no argument the key becomes "category", which falls to the default name; an
		// argument of "magazine_tag" gives "Magazine Category Filter".
		switch (getCategoryKey()) {
			case "userdealcat":
				return "User Deal Category Filter";
			case "magazine_tag":
				return "Magazine Category Filter";
			default:
				return "Category Filter";
		}
	}

	public Screen getScreen() {
		return Screen.CATEGORY_FILTER;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_static_list;
	}

	@Override
	protected int getItemViewType(int position) {
		// In tree mode every row uses the child type; otherwise only rows without a parent get
		// VIEW_TYPE_ITEM.
		return !isTree() && getItems().get(position).getParentId() == null ? VIEW_TYPE_ITEM : VIEW_TYPE_CHILD;
	}

	@Override
	protected boolean shouldShowEmptyItem() {
		return false;
	}

	@Override
	protected boolean isCacheExpired() {
		// Staleness and refresh use the same key, so the data checked is the data refetched.
		return DealRepository.isCategoryStale(getCategoryKey());
	}

	@Override
	protected void fetchData() {
		DealRepository.refreshCategory(getCategoryKey(), new FragmentLoadCallback(this));
	}

	@Override
	public synchronized void setItems(List<Category> list) {
		// Cleared before the list changes; otherwise stale ids would mark roots as expanded while
		// their children are absent from the new list.
		getExpandedIds().clear();
		super.setItems(list);
	}

	protected String getCategoryKey() {
		// The key is read once from getTextArgument and then kept; "category" is used when none is given.
		if (filterKey == null) {
			filterKey = getTextArgument();
			if (filterKey == null) {
				filterKey = "category";
			}
		}
		return filterKey;
	}

	protected final Set<Long> getExpandedIds() {
		return expandedIds;
	}

	protected boolean isTree() {
		return false;
	}

}
