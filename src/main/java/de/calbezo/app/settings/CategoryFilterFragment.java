/*
 * Renders a category filter as checkboxes, where checked means the category is not among the basic
 * categories for the current key. Root rows carry an arrow that splices their children in below
 * them or removes them. Child rows use the leaf layout, and in tree mode every row does. When
 * setItems receives no list, it loads the full category list for the HOLIDAY_GURU variant and the
 * root categories otherwise. Tapping a row toggles its category through FilterDao and redraws that
 * row, plus its visible children when it is expanded.
 */
package de.calbezo.app.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import de.calbezo.app.R;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.dao.FilterDao;
import de.calbezo.core.api.model.Category;

import java.util.List;

public class CategoryFilterFragment extends BaseCategoryFragment {

	@Override
	protected int getItemLayoutResId(int viewType) {
		// Tree mode is checked directly as well, so every row gets the leaf layout there.
		return isTree() || viewType == VIEW_TYPE_CHILD
			   ? R.layout.item_category_filter_leaf
			   : R.layout.item_category_filter_root;
	}

	@Override
	protected ItemViewHolder createItemHolder(View view, int viewType) {
		if (isTree() || viewType == VIEW_TYPE_CHILD) {
			return new LeafFilterViewHolder(view);
		} else {
			return new RootFilterViewHolder(view);
		}
	}

	@Override
	public synchronized void setItems(List<Category> list) {
		// A null or empty list falls back to the repository instead of showing nothing.
		if (list == null || list.isEmpty()) {
			super.setItems(
					AppVariant.is(AppVariant.HOLIDAY_GURU)
					? DealRepository.getCategoryList(getCategoryKey())
					: DealRepository.getRootCategories(getCategoryKey()));

		} else {
			super.setItems(list);
		}
	}

	@Override
	protected void onItemClick(View view, int position) {
		Category category = getItems().get(position);

		FilterDao.toggleCategory(category);
		if (!getRecyclerView().isComputingLayout()) {
			if (getExpandedIds().contains(category.getTimestamp())) {
				// An expanded root's children sit directly after it. A root at data position 2
				// with 3 children therefore redraws 4 rows starting at the root's adapter
				// position.
				getAdapter().notifyItemRangeChanged(toAdapterPosition(position), category.getChildren().size() + 1);
			} else {
				getAdapter().notifyItemChanged(toAdapterPosition(position));
			}
		}
	}

	protected boolean isChecked(Category category) {
		// Inverts membership: a category in the basic list is shown unchecked.
		return !FilterDao.isInBasicCategories(String.valueOf(category.getTimestamp()), getCategoryKey(), false);
	}

	private abstract class CheckableViewHolder extends ItemViewHolder {

		private final CheckBox checkBox;

		private CheckableViewHolder(View itemView) {
			super(itemView);
			checkBox = itemView.findViewById(R.id.cbCategory);
		}

		@Override
		public void bindItem(int dataPosition, Category item) {
			checkBox.setText(item.getTitle());
			checkBox.setChecked(isChecked(item));
		}
	}

	private class RootFilterViewHolder extends CheckableViewHolder {

		private final ImageView toggleView;
		/**
		 * The category last bound to this holder; the toggle listener is attached once in the
		 * constructor, so it has to read the current item here.
		 */
		private Category currentItem;

		private RootFilterViewHolder(View itemView) {
			super(itemView);
			toggleView = itemView.findViewById(R.id.ivToggle);
			toggleView.setOnClickListener(v -> onToggleClicked(v));
		}

		private void onToggleClicked(View v) {
			if (getExpandedIds().contains(currentItem.getTimestamp())) {
				getExpandedIds().remove(currentItem.getTimestamp());
				getItems().removeAll(currentItem.getChildren());
			} else {
				getExpandedIds().add(currentItem.getTimestamp());
				// The holder's data position places the children directly below the root being
				// expanded.
				getItems().addAll(getDataPosition() + 1, currentItem.getChildren());
			}
			refreshAdapter();
		}

		@Override
		public void bindItem(int dataPosition, Category item) {
			super.bindItem(dataPosition, item);
			this.currentItem = item;
			// The arrow is hidden for roots that have no children.
			toggleView.setVisibility(item.getChildren().isEmpty() ? View.GONE : View.VISIBLE);
			if (getExpandedIds().contains(item.getTimestamp())) {
				toggleView.setImageResource(R.drawable.ic_expand_less_24dp);
			} else {
				toggleView.setImageResource(R.drawable.ic_expand_more_24dp);
			}
		}
	}

	private class LeafFilterViewHolder extends CheckableViewHolder {
		private LeafFilterViewHolder(View itemView) {
			super(itemView);
		}
	}

}
