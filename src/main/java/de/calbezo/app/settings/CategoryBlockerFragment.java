/*
 * Shows root categories as collapsible rows and lets the user block individual child categories.
 * Tapping a root splices its children in directly below it or removes them again. Tapping a child
 * toggles whether it is blocked, clears the API cache and the cached "deals" posts, and redraws
 * both the child and its parent, whose label shows a blocked/total count. Whatever list reaches
 * setItems, the rows are reloaded from DealRepository.getRootCategories for the current key.
 * Expansion is tracked by category timestamp in the shared expanded-id set.
 */
package de.calbezo.app.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.dao.FilterDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.ui.activity.ScreenFactory;

import java.util.List;

public class CategoryBlockerFragment extends BaseCategoryFragment {

	@Override
	public ScreenFactory getScreenType() {
		return getScreen();
	}

	@Override
	public Screen getScreen() {
		return Screen.CATEGORY_BLOCKER;
	}

	@Override
	protected int getItemLayoutResId(int viewType) {
		return viewType == VIEW_TYPE_CHILD
			   ? R.layout.item_category_blocker_leaf
			   : R.layout.item_category_blocker_root;
	}

	@Override
	protected ItemViewHolder createItemHolder(View view, int viewType) {
		if (viewType == VIEW_TYPE_CHILD) {
			return new LeafBlockerViewHolder(view);
		} else {
			return new RootBlockerViewHolder(view);
		}
	}

	@Override
	public synchronized void setItems(List<Category> list) {
		// The passed list is ignored; the base setItems still clears the expansion state first.
		super.setItems(DealRepository.getRootCategories(getCategoryKey()));
	}

	@Override
	protected void onItemClick(View v, int position) {
		Category category = getItems().get(position);
		// Rows without a parent are roots; all other rows are leaves that can be blocked.
		if (category.getParentId() == null) {
			if (getExpandedIds().contains(category.getTimestamp())) {
				getExpandedIds().remove(category.getTimestamp());
				// Collapsing removes the children by equality, relying on the earlier expand
				// having inserted them.
				getItems().removeAll(category.getChildren());
			} else {
				getExpandedIds().add(category.getTimestamp());
				// Children go right after the root; a root at position 3 with 4 children fills
				// positions 4 to 7.
				getItems().addAll(position + 1, category.getChildren());
			}
			refreshAdapter();
		} else {
			FilterDao.toggleBasicCategory(category);
			// The parent row is redrawn so its blocked count updates. Change notifications are
			// skipped while RecyclerView is computing layout, because it rejects them then.
			if (category.getParentNode() != null && !getRecyclerView().isComputingLayout()) {
				getAdapter().notifyItemChanged(toAdapterPosition(getItems().indexOf(category.getParentNode())));
			}
			// Caches are cleared so that deals loaded next reflect the new block list.
			Api.clearCache();
			DealRepository.clearPosts("deals");
		}
		// The tapped row is redrawn in both branches, flipping either its expand arrow or its
		// block icon.
		if (!getRecyclerView().isComputingLayout()) {
			getAdapter().notifyItemChanged(toAdapterPosition(position));
		}
	}

	@Override
	public String getScreenName() {
		return "Category Blocker";
	}

	private abstract class BlockerViewHolder extends ItemViewHolder {

		private final TextView titleView;
		private final ImageView toggleView;

		private BlockerViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.tvTitle);
			toggleView = itemView.findViewById(R.id.ivToggle);
		}

		@Override
		public void bindItem(int dataPosition, Category item) {
			titleView.setText(getLabel(item));
			toggleView.setImageResource(getIconRes(item));
		}

		protected abstract String getLabel(Category category);

		protected abstract int getIconRes(Category category);

	}

	private class RootBlockerViewHolder extends BlockerViewHolder {

		private RootBlockerViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		protected String getLabel(Category category) {
			// Counts the children found in the blocked list; 2 of 5 children blocked gives "Title
			// (2/5)".
			List<Long> blockedCategories = FilterDao.getBasicCategories();
			int blockedCount = 0;
			for (Category child : category.getChildren()) {
				if (blockedCategories.contains(child.getTimestamp())) {
					blockedCount++;
				}
			}
			return category.getTitle() + " (" + blockedCount + "/" + category.getChildren().size() + ")";
		}

		@Override
		protected int getIconRes(Category category) {
			if (getExpandedIds().contains(category.getTimestamp())) {
				return R.drawable.ic_expand_less_24dp;
			} else {
				return R.drawable.ic_expand_more_24dp;
			}
		}
	}

	private class LeafBlockerViewHolder extends BlockerViewHolder {

		private LeafBlockerViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		protected String getLabel(Category category) {
			return category.getTitle();
		}

		@Override
		protected int getIconRes(Category category) {
			if (FilterDao.getBasicCategories().contains(category.getTimestamp())) {
				return R.drawable.ic_block_24dp;
			} else {
				// Resource id 0 shows no icon for a leaf that is not blocked.
				return 0;
			}
		}
	}

}
