/*
 * Adds a tracked selection to the paginated list for master/detail use. The selected row is stored
 * as an adapter position, shifted when items are added or removed, and scrolled into view.
 * Selecting broadcasts SELECT_DETAIL, and loading sends LOAD_DETAILS with the intent from
 * createDetailIntent. Detail requests that arrive while the fragment is inactive or the list is
 * empty are held in pendingLoad or pendingPreload. They are replayed when views are bound or items
 * are set. In two-pane layouts, SelectionHighlighter paints a translucent box behind the selected
 * row in landscape.
 */
package de.calbezo.core.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.calbezo.core.ui.R;

import d.g.m.t;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Identifiable;
import de.calbezo.core.ui.base.AppEvent;

import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings("unchecked")
public abstract class PaginatedListMaster<T> extends PaginatedListFragment<T> implements Master {

    /**
     * Held in adapter coordinates; getSelectedIndex converts it back to a data index.
     */
    private int selectedPosition;
    /**
     * Set on landscape clicks so that the next selectAndShow call returns without doing anything,
     * then clears itself; a configuration change also clears it.
     */
    private boolean skipNextSelect;
    /**
     * Consumed before pendingPreload; if both are set, only this one is replayed, and
     * pendingPreload stays set for the next replay.
     */
    private boolean pendingLoad;
    private boolean pendingPreload;

    /**
     * Set on configuration change. The next scroll in updateSelection uses i1 instead of q1 and
     * clears it. selectAndLoad also passes it as the scroll argument, so that method only scrolls
     * after a configuration change.
     */
    private boolean instantScroll;

    /**
     * Linear scan that skips items which are not Identifiable; returns -1 when no id matches.
     */
    private int findPositionById(long itemId) {
        for (int i = 0; i < getItems().size(); i++) {
            T item = getItems().get(i);
            if (item instanceof Identifiable) {
                if (itemId == ((Identifiable) item).getEntityId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void applyPendingLoad() {
        // Nothing is replayed while the list is empty, and the flags stay set until items arrive.
        if (!getItems().isEmpty()) {
            if (pendingLoad) {
                pendingLoad = false;
                selectAndLoad(true, null);
            } else if (pendingPreload) {
                pendingPreload = false;
                selectAndLoad(false, null);
            }
        }
    }

    protected final void requestDetails(boolean showDetail) {
        // Acts at once when active with items; otherwise only records the request, and showDetail
        // chooses which flag.
        if (isActive() && !getItems().isEmpty()) {
            selectAndLoad(showDetail, null);
        } else if (showDetail) {
            pendingLoad = true;
        } else {
            pendingPreload = true;
        }
    }

    public void selectInitial() {
        // Goes through selectAndShow, so a pending skipNextSelect swallows it, and it may
        // broadcast and trigger tryLoadMore.
        selectPosition(getMinPosition());
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // The highlighter is added only when selection is visible and the layout is two-pane, once
        // per bindViews call.
        if (isSelectionVisible() && isTwoPane()) {
            getRecyclerView().i(new SelectionHighlighter());
        }
        applyPendingLoad();
    }

    protected final void selectPosition(int position) {
        selectAndShow(position, true);
    }

    @Override
    protected synchronized void handleEvent(final AppEvent event, final Intent data) {
        switch (event) {
            case LOAD_DETAILS:
                requestDetails(true);
                break;

            case PRELOAD_DETAILS:
                requestDetails(false);
                break;

            case SELECT_DETAIL:
                final int position = data.getIntExtra("index", -1);
                // The id lookup takes precedence: if id matches item 3 while "index" is 5, item 3
                // is selected. The index is used only when no id matches. Outside landscape the
                // selection is also broadcast.
                int findPosition = findPositionById(data.getLongExtra("item", -1L));
                if (findPosition >= 0) {
                    selectAndShow(findPosition, !isLandscape());
                } else {
                    selectAndShow(position, !isLandscape());
                }
                break;

            case CONTENT_LOADED:
            case CONTENT_REFRESHED:
                // Details are forwarded only when an adapter exists and the recycler view's v0()
                // is false.
                if (getAdapter() != null && !getRecyclerView().v0()) {
                    onDetailsLoaded(data);
                }
                break;

            default:
                super.handleEvent(event, data);
                break;
        }
    }

    protected abstract void onDetailsLoaded(final Intent data);

    protected final void selectAndShow(int position, boolean scroll) {
        // A skipped call also skips the broadcast and the load-more check.
        if (skipNextSelect) {
            skipNextSelect = false;
            return;
        }

        // Always requests scrolling; the scroll parameter here only controls broadcasting.
        updateSelection(position, true);

        if (scroll && shouldNotifySelection(position)) {
            broadcastSelection(position);
        }

        // Selecting the last item also fetches the next page when allowed.
        tryLoadMore(position);
    }

    protected final void updateSelection(int position, boolean scroll) {
        selectedPosition = toAdapterPosition(position);

        // Scrolls only for a data index in [getMinPosition(), size), and only when the selected
        // adapter position lies below U1() or at or above a2().
        if (scroll && getRecyclerView() != null
                && position >= getMinPosition()
                && position < getItems().size()) {
            if (getSelectedPosition() < getLinearLayoutManager().U1()
                    || getSelectedPosition() >= getLinearLayoutManager().a2()) {
                if (instantScroll) {
                    instantScroll = false;
                    getRecyclerView().i1(getSelectedPosition());
                } else {
                    getRecyclerView().q1(getSelectedPosition());
                }
            }
        }

        // Layout is requested again only in landscape two-pane mode, under the listed recycler
        // view conditions.
        if (isLandscape()
                && isTwoPane()
                && getRecyclerView() != null
                && !getRecyclerView().v0()
                && t.N(getRecyclerView())) {
            getRecyclerView().requestLayout();
        }
    }

    protected final void broadcastSelection(int position) {
        // Sent only for a non-negative index and only when this fragment has a current screen and
        // is top of its tab.
        if (position > -1 && getCurrentScreen() != null && isTopOfTab()) {
            sendEventWithIntent(AppEvent.SELECT_DETAIL, new Intent().putExtra("index", position));
        }
    }

    @Override
    protected void onItemClick(View view, int position) {
        // Clicks outside [getMinPosition(), size) are ignored.
        if (getMinPosition() <= position && position < getItems().size()) {
            if (isLandscape()) {
                skipNextSelect = true;
            }
            updateSelection(position, true);
            selectAndLoad(true, view);
        }
    }

    @Override
    protected T removeItem(int position) {
        // Keeps the selection on the same item. With the selection at 5, removing 2 makes it 4.
        // Removing 5 also makes it 4, but at getMinPosition() it stays and the next item takes its
        // place.
        if (position < getSelectedIndex() || (position == getSelectedIndex()
                && getSelectedIndex() > getMinPosition())) {
            selectedPosition--;
        }
        return super.removeItem(position);
    }

    @Override
    public synchronized void setItems(Collection<T> entries) {
        if (entries == null) {
            entries = new ArrayList<>();
        }
        // && binds tighter than ||: reselect when the list goes from empty to non-empty, or when
        // the new list is too short for the current selection.
        if (getItems().isEmpty() && !entries.isEmpty() || entries.size() <= getSelectedIndex()) {
            selectInitial();
        }
        super.setItems(entries);
        // Pending detail requests are replayed only after the new items are in place.
        applyPendingLoad();
    }

    @Override
    protected void addItemAt(int position, T item) {
        // An insert at or before the selection pushes it down by one.
        if (position <= selectedPosition) {
            selectedPosition++;
        }
        super.addItemAt(position, item);
    }

    @Override
    public synchronized void addItems(Collection<T> items, boolean append) {
        super.addItems(items, append);
        // Each batch add triggers REFRESH_DETAILS under the same screen and top-of-tab conditions
        // used for broadcasts.
        if (getCurrentScreen() != null && isTopOfTab()) {
            sendEvent(AppEvent.REFRESH_DETAILS);
        }
    }

    protected boolean shouldNotifySelection(int position) {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The next scroll should jump, and any skip left from a landscape click no longer applies.
        instantScroll = true;
        skipNextSelect = false;
        if (getAdapter() != null && !getRecyclerView().v0()) {
            getAdapter().h(getSelectedPosition());
        }
        loadMoreIfNeeded();
    }

    protected abstract Intent createDetailIntent(int position);

    protected int getMinPosition() {
        return 0;
    }

    protected final int getSelectedIndex() {
        return toDataPosition(selectedPosition);
    }

    protected final int getSelectedPosition() {
        return selectedPosition;
    }

    protected final boolean isSelected(int position) {
        return position == getSelectedIndex();
    }

    public void selectAndLoad(boolean showDetail, View view) {
        // Example: with 3 items and index 7, the selection resets to getMinPosition().
        if (getItems().size() <= getSelectedIndex()) {
            // Selection is out of range, fall back to the first selectable position
            selectedPosition = toAdapterPosition(getMinPosition());
        }

        int position = getSelectedIndex();

        // Scrolls only when instantScroll is set.
        updateSelection(position, instantScroll);

        if (shouldNotifySelection(position)) {
            broadcastSelection(position);
        }

        // The intent is built even for a preload, but is only sent when showDetail is true; a null
        // intent calls onNoDetails instead.
        Intent intent = createDetailIntent(position);
        if (showDetail) {
            if (intent != null) {
                sendEventWithIntent(AppEvent.LOAD_DETAILS, intent);
            } else {
                onNoDetails();
            }
        }
    }

    protected void onNoDetails() {
    }

    protected float getHighlightRadius(View childView) {
        return 0;
    }

    protected boolean isTwoPane() {
        return false;
    }

    protected boolean isHighlightable(int position) {
        return true;
    }

    /**
     * Fills the selected row with the selection colour at alpha 32 of 255.
     */
    private class SelectionHighlighter extends RecyclerView.l {

        private final Paint paint = new Paint();
        private final RectF bounds = new RectF();

        private SelectionHighlighter() {
            paint.setColor(AppInfo.getColor(R.color.selection_highlight));
            paint.setAlpha(32);
        }

        private boolean shouldHighlight(int position, ItemHolder holder) {
            // Highlights only an in-range data index whose holder's O() is true, which is selected
            // and which the subclass marks highlightable.
            return isValidPosition(position) && holder.O()
                    && isSelected(position) && isHighlightable(position);
        }

        private boolean isValidPosition(int position) {
            return -1 < position && position < getItems().size();
        }

        @Override
        public void i(Canvas canvas, RecyclerView parent, RecyclerView.u state) {
            // Nothing is drawn outside landscape, although the decoration stays attached.
            if (!isLandscape()) {
                return;
            }

            // Highlight the selected row
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = toDataPosition(parent.e0(child));
                if (shouldHighlight(position, (ItemHolder) parent.g0(child))) {
                    // Zeroing the bounds first makes the inset terms add nothing. Example: left 0,
                    // width 300, top 100, translationY 20, height 50 gives (0, 120, 300, 170).
                    bounds.set(0, 0, 0, 0);
                    bounds.left = child.getLeft() + bounds.left;
                    bounds.right = child.getLeft() + child.getWidth() - bounds.right;
                    bounds.top = child.getTop() + child.getTranslationY() + bounds.top;
                    bounds.bottom = child.getTop() + child.getTranslationY()
                            + child.getHeight() - bounds.bottom;

                    float radius = getHighlightRadius(child);
                    // A positive radius gives rounded corners; zero or less draws a plain
                    // rectangle.
                    if (radius > 0) {
                        canvas.drawRoundRect(bounds, radius, radius, paint);
                    } else {
                        canvas.drawRect(bounds, paint);
                    }
                }
            }
        }
    }
}
