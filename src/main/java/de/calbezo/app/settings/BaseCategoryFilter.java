/*
 * Shared base for the category filter screens. loadData loads a SectionList of categories for the
 * current category type from PostDao and replaces the list through setItems; on error it shows
 * createDefaultItems instead. The category type comes from the text argument, defaults to
 * "category", and drives the title and the reload check. A row gets view type 1 when it is a child
 * category or the screen is single-level, and 0 otherwise; subclasses supply holders and layouts
 * for each type. expandedCategoryIds is expand state shared with subclasses, and setItems empties
 * it on every replacement.
 */
package de.calbezo.app.settings;

import android.content.Context;

import dagger.android.DispatchingAndroidInjector;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.lists.SectionList;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseCategoryFilter extends RecyclerScreenFragment<Category> implements dagger.android.d_2 {

    /**
     * Value 1 returned by getItemType. Subclasses compare against it to choose holder and layout;
     * any other value means a top-level row.
     */
    protected static final int SPECIAL_VIEW_TYPE = 1;

    Repository repository;
    DispatchingAndroidInjector<Object> androidInjector;
    private String categoryType;
    /**
     * Timestamps of top-level categories whose children are currently inserted into the list.
     * Emptied on each setItems, so a fresh list starts collapsed.
     */
    private final Set<Long> expandedCategoryIds = new HashSet<>();

    @Override
    protected void loadData() {
        final CompositeDisposable disposables = getDisposables();
        final io.reactivex.rxjava3.core.q<SectionList> categoryList =
                PostDao.loadCategories(repository, getCategoryType())
                        .F(g.a.a.g.a.b())
                        .y(g.a.a.a.b.b.b());
        // The Throwable handler logs the error and shows createDefaultItems, and the SectionList
        // handler below swaps in the loaded list. Both end with stopRefreshing.
        final g.a.a.d.b<SectionList> observer = new g.a.a.d.b<SectionList>() {
            @Override
            public void c(Throwable e) {
                AppLog.logException(e);
                setItems(createDefaultItems());
                stopRefreshing();
            }

            @Override
            public void b(final SectionList categories) {
                refreshPageName();
                // Copied before setItems because the old rows are still needed afterwards for the
                // comparison against the new list.
                final List<Category> oldItems = new ArrayList<>(getItems());
                setItems(categories);
                // Only the changed rows of the adapter are redrawn.
                androidx.recyclerview.widget.e_2.a(new androidx.recyclerview.widget.e_2.b() {
                    @Override
                    public int d() {
                        return categories.size();
                    }

                    @Override
                    public int e() {
                        return oldItems.size();
                    }

                    // The first comparison uses Category.equals and the second compares only
                    // getTimestamp. For example, two rows with timestamp 7 compare equal in the
                    // second even if their other fields differ.
                    @Override
                    public boolean a(int oldItemPosition, int newItemPosition) {
                        return oldItems.get(oldItemPosition).equals(categories.get(newItemPosition));
                    }

                    @Override
                    public boolean b(int oldItemPosition, int newItemPosition) {
                        return oldItems.get(oldItemPosition).getTimestamp() == categories.get(newItemPosition).getTimestamp();
                    }

                }).e(getAdapter());
                stopRefreshing();
            }
        };
        categoryList.G(observer);
        disposables.b((io.reactivex.rxjava3.disposables.b) observer);
    }

    @Override
    public void V0() {
        super.V0();
        refresh();
    }

    @Override
    public synchronized void setItems(Collection<Category> items) {
        // Cleared before the new items arrive, so getItemType and the holders never see expand
        // state left over from the old list.
        getExpandedCategoryIds().clear();
        super.setItems(items);
    }

    @Override
    public dagger.android.b<Object> d() {
        return androidInjector;
    }

    @Override
    protected boolean needsReload() {
        return PostDao.needsCategoryReload(getCategoryType());
    }

    @Override
    public Screen getScreen() {
        return Screen.CATEGORY_FILTER;
    }

    @Override
    public String getTitle() {
        // getCategoryType never returns null, so the switch cannot receive a null key. Unknown
        // types, including the default "category", get the generic title.
        switch (getCategoryType()) {
            case "userdealcat":
                return "User Deal Category Filter";
            case "guide_category":
                return "Magazine Category Filter";
            default:
                return "Category Filter";
        }
    }

    /**
     * Resolved lazily and cached on the first call: the text argument if present, otherwise
     * "category". Later calls return the cached value.
     */
    protected String getCategoryType() {
        if (categoryType == null) {
            categoryType = getTextArg();
            if (categoryType == null) {
                categoryType = "category";
            }
        }
        return categoryType;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list;
    }

    @Override
    protected int getItemType(int position) {
        // Child categories, and every row in single-level mode, use the special layout.
        if (isSingleLevel() || getItems().get(position).getParentId() != null) {
            return SPECIAL_VIEW_TYPE;
        }
        return 0;
    }

    @Override
    protected boolean hasEmptyView() {
        return false;
    }

    @Override
    public void w0(Context context) {
        dagger.android.e.a.b(this);
        super.w0(context);
    }

    /**
     * Final accessor, so subclasses and their holders all read and change the same set instance.
     */
    protected final Set<Long> getExpandedCategoryIds() {
        return expandedCategoryIds;
    }

    /**
     * A subclass that returns true here flattens the list, because getItemType then returns 1 for
     * every row.
     */
    protected boolean isSingleLevel() {
        return false;
    }
}
