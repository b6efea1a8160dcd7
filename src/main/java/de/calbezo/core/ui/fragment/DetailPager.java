/*
 * Shows a swipeable pager of detail pages for items of type T, with one fragment per item that the
 * subclass creates through the inner adapter. Subclasses hand over lists through setItems, which
 * restores the selection by index or by item equality. onPageSelected announces selection changes
 * through sendEventWithIntent and EventBus. selectedIndex (-1 for none), selectedItem and the
 * filter text are state shared across these paths, and changing the text empties the list and
 * refreshes. Events and app bar offsets reach the current page and its two neighbours by
 * instantiating them from the adapter.
 */
package de.calbezo.core.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.Identifiable;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.DetailActivity;
import de.calbezo.core.ui.base.EventBus;
import de.calbezo.core.ui.base.EventReceiver;
import de.calbezo.core.ui.view.InterruptibleViewPager;

import de.calbezo.core.ui.R;

import java.util.ArrayList;
import java.util.List;

public abstract class DetailPager<T> extends ScreenFragment implements Detail, ViewPager.OnPageChangeListener {

    private List<T> items = new ArrayList<>();
    private ScreenFragment.PagerAdapter adapter;
    private InterruptibleViewPager pager;
    private String text;
    private boolean inDetailActivity;
    /**
     * True while setItems replaces a non-empty list, so the page change it causes posts no
     * SELECT_DETAIL and resets no scroll.
     */
    private boolean restoringSelection;
    /**
     * Set in bindViews when inside a detail activity or in landscape. It makes isDetailVisible
     * report true until the next onPageSelected clears it.
     */
    private boolean pendingVisibilityCheck;
    private T selectedItem;
    /**
     * -1 means nothing is selected.
     */
    private int selectedIndex = -1;
    /**
     * The last app bar offset; bindViews replays it when it is negative, so a rebuilt view matches
     * a collapsed bar.
     */
    private int lastOffset;

    protected abstract void updatePage(int position, boolean find);

    @Override
    public String getTitle() {
        return null;
    }

    protected abstract Fragment createDetailFragment(int position);

    protected int computeBottomMargin() {
        return isInDetailActivity() ? -AppInfo.getNavigationBarHeight(I()) : 0;
    }

    protected abstract void refreshContent();

    protected abstract void onDetailChanged();

    protected abstract void onSelectionSynced();

    protected boolean isOffsetEnabled() {
        return true;
    }

    /**
     * Visible means the pending flag is set or the parent of this fragment's view is VISIBLE; a
     * view without a parent counts as hidden.
     */
    private boolean isDetailVisible() {
        return pendingVisibilityCheck || getView() != null && getView().getParent() != null &&
                Integer.valueOf(android.view.View.VISIBLE).equals(((View) getView().getParent()).getVisibility());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once a swipe comes to rest, the subclass updates the page at the selected index with
        // find set to true.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            updatePage(selectedIndex, true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // An out-of-range position clears the selection without notifying anyone; with an empty
        // list every position takes this branch.
        if (position < 0 || getItems().size() <= position) {
            selectedIndex = -1;
            setSelectedItem(null);
        } else {
            // previousIndex limits the events below to real changes. Reselecting index 2 while
            // selectedIndex is already 2 still calls notifySelectionChanged but posts nothing
            // else.
            int previousIndex = selectedIndex;
            selectedIndex = position;
            setSelectedItem(getItems().get(selectedIndex));
            notifySelectionChanged();
            if (!getItems().isEmpty() && syncSelectedItem()) {
                if (position != previousIndex) {
                    if (isDetailVisible() && !restoringSelection) {
                        // With a single item there is nothing to swipe to, so only longer lists
                        // announce SELECT_DETAIL. The cast requires T to implement Identifiable
                        // here.
                        if (getItems().size() > 1 && EventBus.getInstance() != null) {
                            EventBus.getInstance().receiveEvent(
                                    AppEvent.SELECT_DETAIL,
                                    new Intent()
                                            .putExtra("text", getText())
                                            .putExtra("index", position)
                                            .putExtra("item", ((Identifiable) selectedItem).getEntityId()));
                        }
                        onDetailChanged();
                        // The page that was left gets RESET_SCROLL; this is skipped when nothing
                        // was selected before.
                        if (previousIndex > -1) {
                            dispatchEvent(AppEvent.RESET_SCROLL, null, previousIndex);
                        }
                    }
                }
            }
        }
        // The first selection after bindViews consumes the flag, so later checks use the real
        // parent visibility.
        pendingVisibilityCheck = false;
    }

    @Override
    public void setText(String text) {
        // An unchanged filter, including null to null, is ignored. Otherwise the current page is
        // updated with find false, and the selection, list and adapter are emptied before refresh
        // reloads the content.
        if (!TextUtils.equals(text, getText())) {
            updatePage(selectedIndex, false);
            storeText(text);
            setSelectedItem(null);
            selectedIndex = -1;
            this.items = new ArrayList<>();
            if (getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
            refresh();
        }
    }

    @Override
    protected void bindViews(View view) {
        // Fixed here, before computeBottomMargin and the pending flag read it.
        inDetailActivity = I() instanceof DetailActivity;
        pendingVisibilityCheck = isInDetailActivity() || isLandscape();
        pager = (InterruptibleViewPager) view.findViewById(R.id.pager);
        // On the first binding, setText with the current text is a no-op by equality, so refresh
        // loads the content and then release is called. A later binding reattaches the existing
        // adapter to the new pager.
        if (getAdapter() == null) {
            setText(getText());
            refresh();
            pager.release();
        } else {
            getPager().setAdapter(getAdapter());
        }
        if (lastOffset < 0) {
            onOffsetChanged(null, lastOffset);
        }
        // A string key takes precedence; a numeric id is used only when it is positive.
        String key = getItemString();
        if (key != null) {
            selectItemByKey(key);
        } else {
            long id = getItemId2();
            if (id > 0) {
                setItemId(id);
            }
        }
    }

    @Override
    public void G0() {
        // Skips updatePage only when the fragment is both full screen and inside a detail
        // activity.
        if ((!isFullScreen() || !isInDetailActivity())) {
            updatePage(selectedIndex, false);
        }
        super.G0();
    }

    @Override
    synchronized protected void handleEvent(AppEvent event, Intent extras) {
        switch (event) {
            case CONTENT_LOADED:
                break;
            case CONTENT_REFRESHED:
                // CONTENT_REFRESHED reaches the current page only when its "item" extra matches
                // the selection: a long id when getItemId is positive, otherwise a string key.
                // Missing extras give 0 or null, which never match.
                if (getItemId() > 0L) {
                    long id = extras != null ? extras.getLongExtra("item", 0) : 0L;
                    if (getItemId() == id) {
                        if (syncSelectedItem()) {
                            dispatchEvent(event, extras, selectedIndex);
                        }
                    }
                } else if (getItemKey() != null) {
                    String key = extras != null ? extras.getStringExtra("item") : null;
                    if (TextUtils.equals(getItemKey(), key)) {
                        if (syncSelectedItem()) {
                            dispatchEvent(event, extras, selectedIndex);
                        }
                    }
                }
                break;
            case REFRESH_DETAILS:
                // REFRESH_DETAILS without a text extra refreshes any pager that receives it; with
                // a text extra, only a pager whose filter matches refreshes.
                if (extras == null || !extras.hasExtra("text") ||
                        TextUtils.equals(extras.getStringExtra("text"), getText())) {
                    refresh();
                }
                break;
            case LOGIN:
            case LOGOUT:
                // Login state goes to the current page and to both neighbours; dispatchEvent drops
                // positions outside the adapter, such as -1.
                dispatchEvent(event, extras, selectedIndex);
                dispatchEvent(event, extras, selectedIndex - 1);
                dispatchEvent(event, extras, selectedIndex + 1);
                break;
            default:
                super.handleEvent(event, extras);
        }
    }

    @Override
    public void P0() {
        // Removes all page change listeners, including this one, which V0 adds back after
        // super.V0.
        if (getPager() != null) {
            getPager().clearOnPageChangeListeners();
        }
        super.P0();
    }

    @Override
    public void V0() {
        super.V0();
        if (getPager() != null) {
            getPager().addOnPageChangeListener(this);
        }
    }

    protected final T getSelectedItem() {
        return selectedItem;
    }

    protected final int getSelectedIndex() {
        return selectedIndex;
    }

    protected final String getText() {
        return text;
    }

    protected final List<T> getItems() {
        return items;
    }

    protected final ViewPager getPager() {
        return pager;
    }

    protected final ScreenFragment.PagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Relies on T's equals and returns -1 when the selected item is null or no longer in the list.
     */
    protected int indexOfSelected() {
        return getItems().indexOf(getSelectedItem());
    }

    @Override
    public void selectPage(int position) {
        // An out-of-range index falls back to 0, e.g. 5 with three items selects the first.
        if (position < 0 || getItems().size() <= position) {
            position = 0;
        }
        if (!getItems().isEmpty()) {
            setSelectedItem(getItems().get(position));
            getPager().setCurrentItem(position);
            // When nothing was selected yet, onPageSelected is invoked directly instead of waiting
            // on the pager callback; the same happens while the detail is not visible.
            if (selectedIndex < 0) {
                pager.release();
                onPageSelected(position);
            } else if (!isDetailVisible()) {
                onPageSelected(position);
            }
        }
    }

    protected final boolean isInDetailActivity() {
        return inDetailActivity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pager;
    }

    @Override
    public final void refresh() {
        // Does nothing unless isSafeToUse. The bottom margin is rewritten and a layout requested
        // only when it differs, e.g. a detail activity with a 48 px navigation bar gets -48.
        if (isSafeToUse()) {
            refreshContent();
            int margin = computeBottomMargin();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getPager().getLayoutParams();
            if (params.bottomMargin != margin) {
                params.bottomMargin = margin;
                getPager().requestLayout();
            }
        }
    }

    protected final void notifySelectionChanged() {
        Intent intent = new Intent()
                .putExtra("text", getText());
        // DETAIL_SELECTED carries the text plus either the positive long id or the string key;
        // with neither, nothing is sent.
        if (getItemId() > 0L) {
            intent.putExtra("item", getItemId());
        } else if (getItemKey() != null) {
            intent.putExtra("item", getItemKey());
        } else {
            return;
        }
        sendEventWithIntent(AppEvent.DETAIL_SELECTED, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refresh();
        notifySelectionChanged();
    }

    protected final void dispatchEvent(AppEvent event, Intent extras, int position) {
        // Only positions inside the adapter are used. The instantiated page must implement
        // EventReceiver, and any exception is logged rather than thrown.
        if (getAdapter() != null && -1 < position && position < getAdapter().getCount()) {
            try {
                ((EventReceiver) getAdapter().instantiateItem(getPager(), position))
                        .receiveEvent(event, extras);
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
    }

    protected final void setSelectedItem(T selectedItem) {
        this.selectedItem = selectedItem;
    }

    protected final void storeText(String text) {
        this.text = text;
    }

    /**
     * Clears selectedIndex, so the selection is recovered from the previously selected item by
     * equality.
     */
    protected final void setItems(List<T> items) {
        this.selectedIndex = -1;
        // A null list is treated as empty.
        if (items == null) {
            items = new ArrayList<>();
        }
        // restoringSelection is raised only when a non-empty list replaces another non-empty one;
        // interrupt is called on the pager before the swap.
        if (!items.isEmpty()) {
            if (!getItems().isEmpty()) {
                restoringSelection = true;
            }
            pager.interrupt();
        }
        this.items = items;
        // A new adapter is built for every list, so the pager no longer uses the pages of the old
        // list.
        adapter = new DetailPagerAdapter();
        getPager().setAdapter(getAdapter());
        if (!items.isEmpty()) {
            // Uses selectedIndex if a callback has set it in the meantime; otherwise it uses the
            // old selected item's position in the new list, which is -1 if the item is gone.
            getPager().setCurrentItem(selectedIndex > -1 ? selectedIndex : indexOfSelected());
            restoringSelection = false;
        }
        syncSelectedItem();
        // refreshPager calls release on the pager 500 ms later, on the handler of the calling
        // thread.
        new Handler().postDelayed(this::refreshPager, 500);
    }

    @Override
    public void z0(Bundle state) {
        super.z0(state);
        // The filter text comes from getTextArg after the superclass has handled the state.
        storeText(getTextArg());
    }

    @Override
    public void onOffsetChanged(AppBarLayout layout, int offset) {
        // The offset is stored even when forwarding is off, so bindViews can replay it.
        lastOffset = offset;
        if (isOffsetEnabled()) {
            dispatchOffset(layout, offset, selectedIndex);
            dispatchOffset(layout, offset, selectedIndex - 1);
            dispatchOffset(layout, offset, selectedIndex + 1);
        }
    }

    private void refreshPager() {
        pager.release();
    }

    private void dispatchOffset(AppBarLayout layout, int offset, int position) {
        if (getAdapter() != null && -1 < position && position < getAdapter().getCount()) {
            try {
                ((AppBarLayout.OnOffsetChangedListener) getAdapter().instantiateItem(getPager(), position))
                        .onOffsetChanged(layout, offset);
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
    }

    private boolean syncSelectedItem() {
        // A stale or missing index is recomputed from the selected item, e.g. items [a, b, c] with
        // selectedItem c and selectedIndex -1 give index 2.
        if ((selectedIndex < 0 || getItems().size() <= selectedIndex) && getSelectedItem() != null) {
            selectedIndex = indexOfSelected();
        }
        // An empty list counts as synced, with a null selection. Otherwise the item at the index
        // becomes the selection; an index still at -1 returns false and skips onSelectionSynced.
        if (getItems().isEmpty() || -1 < selectedIndex && selectedIndex < getItems().size()) {
            setSelectedItem(getItems().isEmpty() ? null : getItems().get(selectedIndex));
            onSelectionSynced();
            return true;
        }
        return false;
    }

    private class DetailPagerAdapter extends ScreenFragment.PagerAdapter {

        @Override
        public int getCount() {
            return getItems().size();
        }

        @Override
        public Fragment getItem(int position) {
            return createDetailFragment(position);
        }

    }

}
