/*
 * Drives the list side of a list/detail screen by keeping one selected item, stored as an adapter
 * position and read back as a data position. Item clicks and incoming SELECT_DETAIL events move
 * the selection, and showDetails turns it into a detail intent sent as LOAD_DETAILS while
 * announcing it as SELECT_DETAIL. Load and preload requests that arrive before any items are held
 * in flags and replayed when views are bound or items are set. On tablets with selectable rows, a
 * decoration tints the selected row while in landscape.
 */
package de.calbezo.core.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.R;
import de.calbezo.core.ui.activity.ActivityEvent;

public abstract class ListDetailFragment<T>
        extends ListFragment<T>
        implements AppBarHost {

    /**
     * Selection in adapter coordinates; getSelectedPosition converts it to a data index with
     * toDataPosition.
     */
    private int selectedIndex;
    /**
     * When set, the next scrolling updateSelection jumps instead of smooth scrolling and clears
     * the flag; configuration changes set it.
     */
    private boolean pendingScrollToSelected;
    /**
     * When set, the next select call does nothing but clear it; onItemClick sets it in landscape.
     */
    private boolean skipNextSelect;
    /**
     * Detail requests that arrived before any items. runPendingDetails replays them, and a
     * load wins over a preload.
     */
    private boolean pendingLoadDetails;
    private boolean pendingPreload;

    @Override
    protected void bindViews(View cv) {
        super.bindViews(cv);
        // The decoration is added only on tablets with selectable rows, and it draws only in
        // landscape.
        if (isTablet() && isSelectable()) {
            getRecyclerView().addItemDecoration(new SelectionDecoration());
        }
        // Replays a load or preload deferred before the view existed, as long as items are
        // present.
        runPendingDetails();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a configuration change the selected row may be off screen, so the next scroll
        // jumps straight to it, and a skip left by an earlier click is dropped so the next select
        // applies.
        pendingScrollToSelected = true;
        skipNextSelect = false;

        // Notifying the adapter while the RecyclerView computes its layout throws, so the rebind
        // of the selected row is skipped then.
        if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
            getAdapter().notifyItemChanged(getSelectedIndex());
        }
        checkLoadMore();
    }

    @Override
    public synchronized void setItems(List<T> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // Resets to the first selectable item before the new list is stored when the list goes
        // from empty to filled or the selection would fall past the new end, e.g. selected
        // position 5 with 3 new items.
        if ((getItems().isEmpty() && !items.isEmpty()) || items.size() <= getSelectedPosition()) {
            selectFirst();
        }
        super.setItems(items);
        // Items now exist, so deferred detail requests run.
        runPendingDetails();
    }

    public void showDetails(boolean load, View clickedView) {
        // A selection past the end falls back to the first selectable item, converted to adapter
        // coordinates.
        if (getItems().size() <= getSelectedPosition()) {
            selectedIndex = toAdapterPosition(getFirstSelectableIndex());
        }
        int newSelection = getSelectedPosition();
        // Scrolls only when a jump is pending from a configuration change.
        updateSelection(newSelection, pendingScrollToSelected);
        if (isAutoSelectEnabled(newSelection)) {
            notifySelected(newSelection);
        }
        Intent intent = getDetailIntent(newSelection);
        // Without load the call only updates and announces the selection, which is what a preload
        // does; a load with no intent calls onNoDetails.
        if (load) {
            if (intent != null) {
                navigateIfActive(ActivityEvent.LOAD_DETAILS, intent);
            } else {
                onNoDetails();
            }
        }
    }

    @Override
    protected void onItemClick(View view, int position) {
        // Clicks outside the first selectable index up to the last item are ignored, e.g. with
        // first selectable 1, a click on 0 does nothing.
        if (getFirstSelectableIndex() <= position && position < getItems().size()) {
            if (isLandscape()) {
                // In landscape the next select call, e.g. from a SELECT_DETAIL event, leaves this
                // selection as it is.
                skipNextSelect = true;
            }
            updateSelection(position, true);
            showDetails(true, view);
        }
    }

    /**
     * By default every position is announced via SELECT_DETAIL; subclasses can suppress the
     * announcement per position.
     */
    protected boolean isAutoSelectEnabled(int position) {
        return true;
    }

    /**
     * Index of the first item that can be selected.
     */
    protected int getFirstSelectableIndex() {
        return 0;
    }

    protected final int getSelectedIndex() {
        return selectedIndex;
    }

    protected final int getSelectedPosition() {
        return toDataPosition(selectedIndex);
    }

    @Override
    protected synchronized void handleNavigation(ActivityEvent event, Intent intent) {
        switch (event) {
            case LOAD_DETAILS:
                loadDetails(true);
                break;
            case PRELOAD_DETAILS:
                loadDetails(false);
                break;
            case SELECT_DETAIL:
                // A missing index arrives as -1, which notifySelected does not announce; in
                // landscape no announcement is made at all.
                select(intent.getIntExtra("index", -1), !isLandscape());
                break;
            case CONTENT_LOADED:
            case CONTENT_REFRESHED:
                // Same layout guard as in onConfigurationChanged; the event is dropped otherwise.
                if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                    showDetail(intent);
                }
                break;
            default:
                super.handleNavigation(event, intent);
                break;
        }
    }

    public void selectFirst() {
        select(getFirstSelectableIndex());
    }

    /**
     * Selects a position and notifies the current page about the selection.
     */
    protected final void select(int position) {
        select(position, true);
    }

    protected final void select(int position, boolean notify) {
        // When skipping, this call changes nothing but the flag: no selection update, announcement
        // or loading.
        if (skipNextSelect) {
            skipNextSelect = false;
        } else {
            updateSelection(position, true);
            if (notify && isAutoSelectEnabled(position)) {
                notifySelected(position);
            }
            // The selected position is treated as the last visible one, so selecting the last item
            // can load the next page, e.g. position 19 of 20 items.
            loadMoreIfNeeded(position);
        }
    }

    protected final void updateSelection(int position, boolean scroll) {
        selectedIndex = toAdapterPosition(position);
        // Scrolls only for a selectable position whose row is not fully visible, e.g. with rows 3
        // to 7 fully shown, selecting 10 scrolls and selecting 5 does not.
        if (scroll && getRecyclerView() != null && position >= getFirstSelectableIndex() && position < getItems().size() &&
                (getSelectedIndex() < getLinearLayoutManager().findFirstCompletelyVisibleItemPosition() ||
                        getSelectedIndex() > getLinearLayoutManager().findLastCompletelyVisibleItemPosition())) {
            // A pending jump is consumed here; otherwise the scroll is animated.
            if (pendingScrollToSelected) {
                pendingScrollToSelected = false;
                getRecyclerView().scrollToPosition(getSelectedIndex());
            } else {
                getRecyclerView().smoothScrollToPosition(getSelectedIndex());
            }
        }
        // The relayout is requested only when the decoration can draw and the view is attached and
        // not in layout.
        if (isLandscape() && isSelectable() && getRecyclerView() != null &&
                !getRecyclerView().isComputingLayout() && ViewCompat.isAttachedToWindow(getRecyclerView())) {
            getRecyclerView().requestLayout(); // update highlight decoration
        }
    }

    protected final void notifySelected(int position) {
        // Announces only non-negative positions, and only while this fragment is the current page;
        // the index extra is what handleNavigation reads back for SELECT_DETAIL.
        if (position > -1 && getPageInfo() != null && isCurrentPage()) {
            navigateIfActive(ActivityEvent.SELECT_DETAIL, new Intent().putExtra("index", position));
        }
    }

    protected final boolean isSelected(int position) {
        // Compares in data coordinates, matching the positions the decoration passes in.
        return position == getSelectedPosition();
    }

    /**
     * Loads or preloads the details of the selection, or defers this until
     * items are available.
     */
    protected final void loadDetails(boolean isLoad) {
        // While not interactive or without items, the request is stored for runPendingDetails.
        if (isInteractive() && !getItems().isEmpty()) {
            showDetails(isLoad, null);
        } else if (isLoad) {
            pendingLoadDetails = true;
        } else {
            pendingPreload = true;
        }
    }

    private void runPendingDetails() {
        // With both flags set only the load runs, and pendingPreload stays set for a later call.
        if (!getItems().isEmpty()) {
            if (pendingLoadDetails) {
                pendingLoadDetails = false;
                showDetails(true, null);
            } else if (pendingPreload) {
                pendingPreload = false;
                showDetails(false, null);
            }
        }
    }

    protected abstract Intent getDetailIntent(int position);

    /**
     * Called when the selected item has no details to show.
     */
    protected void onNoDetails() {
    }

    protected abstract void showDetail(Intent intent);

    protected boolean isSelectable() {
        // Default false: no highlight decoration and no relayout on selection change.
        return false;
    }

    protected float getHighlightRadius(View view) {
        // A radius of zero or less draws a square highlight.
        return 0;
    }

    @Override
    protected void bindItem(int position, T item) {
        // Each item bound at or before the selection moves it up by one first, e.g. selection 4
        // and position 2 give 5.
        if (position <= selectedIndex) {
            selectedIndex++;
        }
        super.bindItem(position, item);
    }

    @Override
    protected T removeItem(int position) {
        // Removal at or before the selection shifts it down, e.g. removing 2 moves 5 to 4; removing
        // the first selectable item while it is selected keeps the selection there.
        if (position < getSelectedPosition() || (position == getSelectedPosition()
                && getSelectedPosition() > getFirstSelectableIndex())) {
            selectedIndex--;
        }
        return super.removeItem(position);
    }

    @Override
    public synchronized void addItems(List<T> newItems, boolean forward) {
        super.addItems(newItems, forward);

        // After more items arrive, the detail side is told to refresh, only when this is the
        // current page.
        if (getPageInfo() != null && isCurrentPage()) {
            navigate(ActivityEvent.REFRESH_DETAILS);
        }
    }

    private class SelectionDecoration extends RecyclerView.ItemDecoration {

        /**
         * Pixels per dp, used for the insets on versions before Lollipop.
         */
        private final float density = AppInfo.getResources().getDisplayMetrics().density;
        private final Paint highlightPaint = new Paint();
        private final RectF highlightRect = new RectF();

        private SelectionDecoration() {
            highlightPaint.setColor(AppInfo.getColor(R.color.accent));
            // Alpha is set after the color because setColor also replaces the alpha; 32 of 255
            // leaves a faint tint of the accent color.
            highlightPaint.setAlpha(32);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // Only landscape shows the highlight, even though the decoration stays attached.
            if (!isLandscape()) {
                return;
            }
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                // Adapter positions are converted to data positions to match isSelected.
                int position = toDataPosition(parent.getChildAdapterPosition(child));
                if (-1 < position && position < getItems().size() &&
                        ((ItemViewHolder) parent.getChildViewHolder(child)).isClickable() &&
                        isSelected(position)) {
                    // The rect is cleared each time, so the highlight covers the child's bounds,
                    // moved by its vertical translation so it follows animated rows.
                    highlightRect.set(0, 0, 0, 0);
                    highlightRect.left = child.getLeft() + highlightRect.left;
                    highlightRect.right = child.getLeft() + child.getWidth() - highlightRect.right;
                    highlightRect.top = child.getTop() + child.getTranslationY() + highlightRect.top;
                    highlightRect.bottom = child.getTop() + child.getTranslationY() + child.getHeight() -
                            highlightRect.bottom;

                    float radius = getHighlightRadius(child);
                    if (radius > 0) {
                        // For example, at density 2 the insets are 2 px on the sides and bottom
                        // and 4 px on top.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            // inset the rounded highlight on older versions
                            highlightRect.left += 1f * density;
                            highlightRect.right -= 1f * density;
                            highlightRect.top += 2f * density;
                            highlightRect.bottom -= 1f * density;
                        }
                        canvas.drawRoundRect(highlightRect, radius, radius, highlightPaint);
                    } else {
                        canvas.drawRect(highlightRect, highlightPaint);
                    }
                }
            }
        }

    }

}
