/*
 * Category screen in which each row is a checkbox showing whether the category passes the filter.
 * Tapping a row toggles its filtered state in DeviceIds. Top-level rows with children get a
 * separate toggle icon that inserts or removes the children below the row; tapping the row itself
 * never expands it. Child rows, and every row in single-level mode, use the plain filter layout. A
 * null or empty list passed to setItems is replaced by PostDao's categories for the current type.
 */
package de.calbezo.app.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import de.calbezo.app.R;
import de.calbezo.core.api.dao.DeviceIds;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;

import java.util.Collection;

public class CategoryFilter extends BaseCategoryFilter {

    @Override
    protected void onItemClick(View view, int position) {
        final Category item = getItems().get(position);
        DeviceIds.toggleFiltered(item);

        if (!getRecyclerView().v0()) {
            // An expanded category also redraws its visible children.
            if (getExpandedCategoryIds().contains(item.getTimestamp())) {
                // The count is the row plus its children, which sit right after it while it is
                // expanded. For example, 3 children give 4 rows starting at the parent's adapter
                // position.
                getAdapter().k(toAdapterPosition(position), item.getChildren().size() + 1);
            } else {
                getAdapter().h(toAdapterPosition(position));
            }
        }
    }

    @Override
    public synchronized void setItems(Collection<Category> items) {
        // A null list or an empty load shows the stored categories instead; any non-empty list is
        // used as given.
        if (items == null || items.isEmpty()) {
            super.setItems(PostDao.getCategories(getCategoryType()));
        } else {
            super.setItems(items);
        }
    }

    @Override
    protected RecyclerScreenFragment<Category>.ItemHolder createViewHolder(View view, int viewType) {
        if (isSingleLevel() || viewType == SPECIAL_VIEW_TYPE) {
            return new SpecialFilterHolder(view);
        } else {
            return new ExpandableFilterHolder(view);
        }
    }

    @Override
    protected int getLayoutRes(int viewType) {
        if (isSingleLevel() || viewType == SPECIAL_VIEW_TYPE) {
            return R.layout.list_item_filter;
        } else {
            return R.layout.list_item_expandable_filter;
        }
    }

    /**
     * A row is checked when DeviceIds does not report the category's timestamp as filtered out for
     * this category type.
     */
    protected boolean isCategoryChecked(final Category category) {
        return !DeviceIds.isFilteredOut(String.valueOf(category.getTimestamp()), getCategoryType(), false);
    }

    private abstract class BaseFilterHolder extends RecyclerScreenFragment<Category>.ItemHolder {

        private final CheckBox checkBox;

        private BaseFilterHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.checkbox);
        }

        @Override
        public void bind(int position, Category item) {
            checkBox.setText(item.getTitle());
            checkBox.setChecked(isCategoryChecked(item));
        }
    }

    private class SpecialFilterHolder extends BaseFilterHolder {

        private SpecialFilterHolder(View view) {
            super(view);
        }
    }

    private class ExpandableFilterHolder extends BaseFilterHolder {

        private final ImageView toggleView;
        /**
         * Updated on every bind because holders are reused for other rows; the toggle click acts
         * on whichever category was bound last.
         */
        private Category boundCategory;

        private ExpandableFilterHolder(View view) {
            super(view);

            toggleView = view.findViewById(R.id.icon);
            toggleView.setOnClickListener(this::toggleCategory);
        }

        @Override
        public void bind(int position, Category item) {
            super.bind(position, item);
            boundCategory = item;

            // The toggle is hidden for categories without children, so toggleCategory only runs
            // for rows that have some.
            toggleView.setVisibility(item.getChildren().isEmpty() ? View.GONE : View.VISIBLE);
            toggleView.setImageResource(getExpandedCategoryIds().contains(item.getTimestamp()) ?
                    R.drawable.ic_tree_expand_blue_24dp : R.drawable.ic_tree_collapse_blue_24dp);
        }

        private void toggleCategory(View v) {
            if (getExpandedCategoryIds().contains(boundCategory.getTimestamp())) {
                getExpandedCategoryIds().remove(boundCategory.getTimestamp());
                getItems().removeAll(boundCategory.getChildren());
            } else {
                getExpandedCategoryIds().add(boundCategory.getTimestamp());
                // getDataPosition gives the row's list index at click time, so the children land
                // just below it. For example, row 1 with 2 children fills positions 2 and 3.
                getItems().addAll(getDataPosition() + 1, boundCategory.getChildren());
            }
            notifyChanged();
        }
    }
}
