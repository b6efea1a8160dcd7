/*
 * Category screen for blocking categories. Tapping a top-level row expands or collapses its
 * children by inserting them right below it or removing them; tapping a child toggles its blocked
 * state in DeviceIds. setItems always loads PostDao's categories for the current type, whatever
 * list is passed in. Child rows show a check icon when blocked, and parent rows show their
 * blocked-child count plus an expand or collapse icon. Both kinds of row read the blocked ids from
 * DeviceIds at bind time.
 */
package de.calbezo.app.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.DeviceIds;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;

import java.util.Collection;
import java.util.List;

public class CategoryBlocker extends BaseCategoryFilter {

    @Override
    public Screen getScreen() {
        return Screen.CATEGORY_BLOCKER;
    }

    @Override
    public String getTitle() {
        return "Category Blocker";
    }

    @Override
    protected void onItemClick(View view, int position) {
        final Category item = getItems().get(position);
        if (item.getParentId() == null) {
            // Top-level category: expand or collapse its children.
            if (getExpandedCategoryIds().contains(item.getTimestamp())) {
                // Inserting at position + 1 keeps the children directly under the parent; for
                // example, a parent at 2 with 3 children fills positions 3 to 5. Removal drops the
                // children by equality wherever they sit.
                getExpandedCategoryIds().remove(item.getTimestamp());
                getItems().removeAll(item.getChildren());
            } else {
                getExpandedCategoryIds().add(item.getTimestamp());
                getItems().addAll(position + 1, item.getChildren());
            }
            notifyChanged();
        } else {
            // The parent row's position is also passed to the adapter, because its title counts
            // blocked children. Its list index is looked up from the child's parent node.
            DeviceIds.toggleBlocked(item);
            if (item.getParentNode() != null && !getRecyclerView().v0()) {
                getAdapter().h(toAdapterPosition(getItems().indexOf(item.getParentNode())));
            }
            PostDao.invalidate("deals");
        }

        // Applies to both branches with the clicked row's adapter position: the parent's expand
        // icon after a toggle, or the child's check icon after a block change.
        if (!getRecyclerView().v0()) {
            getAdapter().h(toAdapterPosition(position));
        }
    }

    @Override
    public synchronized void setItems(Collection<Category> items) {
        // The argument is ignored, so the loaded list and the error fallback alike end up as
        // PostDao.getCategories for this type. The base class still clears the expand state first.
        super.setItems(PostDao.getCategories(getCategoryType()));
    }

    @Override
    protected RecyclerScreenFragment<Category>.ItemHolder createViewHolder(View view, int viewType) {
        if (viewType == SPECIAL_VIEW_TYPE) {
            return new SpecialCategoryHolder(view);
        } else {
            return new ParentCategoryHolder(view);
        }
    }

    @Override
    protected int getLayoutRes(int viewType) {
        if (viewType == SPECIAL_VIEW_TYPE) {
            return R.layout.list_item;
        } else {
            return R.layout.list_item_expandable_blocker;
        }
    }

    /**
     * Binds the title and icon through the two abstract hooks, so parent and child rows differ
     * only in what those hooks return.
     */
    private abstract class BaseBlockerHolder extends RecyclerScreenFragment<Category>.ItemHolder {

        private final TextView titleView;
        private final ImageView iconView;

        private BaseBlockerHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            iconView = view.findViewById(R.id.icon);
        }

        @Override
        public void bind(int position, Category item) {
            titleView.setText(getTitle(item));
            iconView.setImageResource(getIconResource(item));
        }

        protected abstract String getTitle(final Category category);

        protected abstract int getIconResource(final Category category);
    }

    private class SpecialCategoryHolder extends BaseBlockerHolder {

        private SpecialCategoryHolder(View view) {
            super(view);
        }

        @Override
        protected String getTitle(Category category) {
            return category.getTitle();
        }

        @Override
        protected int getIconResource(Category category) {
            // Resource 0 leaves unblocked children without an icon image.
            return DeviceIds.getBlockedCategoryIds().contains(category.getTimestamp()) ? R.drawable.ic_check_box_black_24dp : 0;
        }
    }

    private class ParentCategoryHolder extends BaseBlockerHolder {

        private ParentCategoryHolder(View view) {
            super(view);
        }

        @Override
        protected String getTitle(Category category) {
            // Counts blocked direct children. For example, 2 blocked out of 5 gives "Title (2/5)",
            // and a category with no children shows (0/0).
            int blockedNumber = 0;
            final List<Long> blockedIds = DeviceIds.getBlockedCategoryIds();
            for (Category c : category.getChildren()) {
                if (blockedIds.contains(c.getTimestamp())) {
                    blockedNumber++;
                }
            }
            return category.getTitle() + " (" + blockedNumber + "/" + category.getChildren().size() + ")";
        }

        @Override
        protected int getIconResource(Category category) {
            return getExpandedCategoryIds().contains(category.getTimestamp()) ? R.drawable.ic_tree_expand_blue_24dp : R.drawable.ic_tree_collapse_blue_24dp;
        }
    }
}
