package de.calbezo.core.ui.fragment;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.calbezo.core.R;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.Config;
import de.calbezo.core.ui.base.EventBus;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.view.Button;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerScreenFragment<T> extends ScreenFragment implements SwipeRefreshLayout.OnRefreshListener {
  /** View type for each item in a list. */
  public static final int TYPE_ITEM = 0;

  /** View type for displaying an emtpy view. */
  public static final int TYPE_EMPTY = -1;

  /** View type for a custom view. */
  public static final int TYPE_CUSTOM = -2;

  /** View type for displaying a header view. */
  public static final int TYPE_HEADER = -3;

  /** View type for displaying a spacer view. */
  public static final int TYPE_SPACER = -4;

  /** View type for displaying a footer view. */
  public static final int TYPE_FOOTER = -5;

  private boolean footerVisible = false;
  private List<T> items;
  private RecyclerView recyclerView;
  private SwipeRefreshLayout refreshLayout;
  private LinearLayoutManager linearLayoutManager;
  private RecyclerView.Adapter adapter;
  private GridLayoutManager.SpanSizeLookup spanSizeLookup;
  private long lastLoadTime;
  private RecyclerView.SmoothScroller smoothScroller;

  /**
   * Returns the amount of padding for a dividing line.
   *
   * @param position the position of the divider
   * @return the padding in pixels
   */
  protected int getDividerSpacing(int position) {
    // 44 dp scaled by the adjusted font scale. Example: density 2 and font scale 1.0 give 88 px.
    return (int) (AppInfo.getResources().getDisplayMetrics().density * 44 * Preferences.getAdjustedFontScale());
  }

  /**
   * Number of spanned columns for the grid or 1 for a linear layout.
   *
   * @return the number of columns of the grid, or <code>1</code> if a list should be
   * displayed
   */
  protected int getSpanCount() {
    return 1;
  }

  /**
   * Returns the total height of the top padding.
   *
   * @return the total height of the top padding in pixels
   */
  protected int getTopSpacing() {
    return 0;
  }

  /** Recreates the layout manager. */
  protected final void resetLayoutManager(boolean resetAdapter) {
    int scrollPosition = -1;
    try {
      // The scroll position is read from the old manager before it is replaced; if this throws, it
      // stays -1 and nothing is restored.
      scrollPosition = linearLayoutManager.U1();
      if (scrollPosition == -1) {
        scrollPosition = linearLayoutManager.Z1();
      }
      recyclerView.setLayoutManager(createLayoutManager());
    } catch (Exception e) {
      AppLog.logException(e);
    }

    if (resetAdapter) {
      adapter = createAdapter();
      recyclerView.setAdapter(adapter);
    }

    notifyChanged();
    // Position 0 is not restored, since the new layout starts at the top anyway.
    if (scrollPosition > 0) {
      linearLayoutManager.D2(scrollPosition, AppInfo.getResources().getDimensionPixelSize(
          R.dimen.fast_scroll_offset));
    }
  }

  /** Notifies the {@link #getAdapter()} that the complete data set has changed. */
  protected void notifyChanged() {
    if (getAdapter() == null || recyclerView.v0()) {
      return;
    }

    try {
      getAdapter().g();
    } catch (Exception e) {
      AppLog.logException(e);
    }

  }

  /** Refreshes the data in the adapter. */
  public void refresh() {
    try {
      // An expired cache reloads; an empty list gets the default items; otherwise the views are
      // just rebound. Errors are logged, not thrown.
      if (needsReload()) {
        loadIfAttached();
      } else if (getItems().isEmpty()) {
        setItems(createDefaultItems());
      } else {
        notifyChanged();
      }
    } catch (Exception e) {
      AppLog.logException(e);
    }
  }

  /** Called with the name of this screen. */
  protected void onPageNameChanged(String pageName) {
  }

  /**
   * Returns the name to identify this screen.
   *
   * @return the default name to identify this page view
   */
  public String getScreenName() {
    return getClass().getSimpleName();
  }

  /** Shows or hides the loading indicator. */
  protected synchronized void setRefreshing2(boolean refreshing) {
    if (refreshLayout != null) {
      refreshLayout.setRefreshing(refreshing);

      // Starting the indicator also cancels pending EventBus work.
      if (refreshing) {
        EventBus.cancelPending();
      }
    }
  }

  /**
   * Returns the provider for the default span configuration.
   *
   * @return the configuration for the span sizes of the rows for the grid
   */
  protected final GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
    return spanSizeLookup;
  }

  /**
   * Returns the amount of additional views at the bottom of the list, which are not affected
   * by filtering and changing the items.
   *
   * @return the number of views added which should not be affected by the contents of the {@link #getItems()}
   */
  protected int getFooterItemCount() {
    return 0;
  }

  @Override
  protected void bindViews(View root) {
    refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_layout);

    if (refreshLayout != null) {
      refreshLayout.setOnRefreshListener(this);
      // No top offset; the progress indicator travels down to the toolbar height so it is not
      // drawn behind the toolbar.
      int startOffset = 0;
      int endOffset = ToolbarActivity.getToolbarHeight();
      refreshLayout.setProgressViewOffset(false, startOffset, endOffset);
      refreshLayout.setColorSchemeResources(R.color.refresh_color_1,
          R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4);
    }

    recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
    // createLayoutManager also sets smoothScroller, linearLayoutManager and, for grids,
    // spanSizeLookup, so it must run before anything reads those fields.
    recyclerView.setLayoutManager(createLayoutManager());
    recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
    recyclerView.l(new ScrollListener());
    // An adapter that already exists is reused when the view is rebuilt, so its items survive;
    // only resetLayoutManager(true) replaces it.
    if (adapter == null) {
      adapter = createAdapter();
    }
    recyclerView.setAdapter(adapter);
    recyclerView.i(new SpacingDecoration());
    // Grid padding is cancelled again by the negative margins in SpacerHolder, so spacer, empty
    // and footer rows still span the full width.
    int horizontalPadding = isGridLayout() ?
        AppInfo.getResources().getDimensionPixelSize(
            R.dimen.grid_padding) : 0;
    int verticalPadding = usesBottomInset() ? AppInfo.getNavigationBarHeight(
        I()) : 0;
    recyclerView.setPadding(horizontalPadding, 0, horizontalPadding, verticalPadding);
    recyclerView.getItemAnimator().w(0);
    recyclerView.setItemViewCacheSize(15);
    recyclerView.setHasFixedSize(true);
  }

  @Override
  public void V0() {
    super.V0();
  }

  public final void refreshPageName() {
    onPageNameChanged(getScreenName());
  }

  /** Reloads the data for this screen. */
  @Override
  public void onRefresh() {
    startLoad();
  }

  /** Loads the data to be displayed. */
  protected abstract void loadData();

  protected void onItemClick(View v, int itemPosition) {
  }

  protected void onItemLongClick(View v, int itemPosition) {
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    new OneShotLayoutListener(getRecyclerView()) {
      @Override
      protected boolean isReady() {
        // Fires once the fragment is detached or the activity is side by side; onReady checks
        // attachment again because it may be detached by then.
        return
            !isAttached() || getToolbarActivity().isSideBySide();
      }

      @Override
      protected void onLayoutReady() {
        if (isAttached() && getRecyclerView() != null) {
          resetLayoutManager(true);
          notifyChanged();
        }
      }
    };
  }

  /**
   * Creates a default list of items to use for the list.
   *
   * @return the initial data for this list
   */
  public List<T> createDefaultItems() {
    return new ArrayList<>();
  }

  protected boolean usesBottomInset() {
    return false;
  }

  /** Called when the action button of the empty view is clicked. */
  protected void onEmptyAction() {
  }

  /**
   * Returns a title to be displayed for the list position.
   *
   * @param position the index of the item in the {@link #getItems()}
   * @return the name of the section of the item
   */
  protected String getSectionTitle(int position) {
    return null;
  }


  public synchronized void setItems(Collection<T> items) {
    // Notifies while holding the list lock. Passing getItems() itself empties the list, because it
    // is cleared before the copy.
    synchronized (getItems()) {
      getItems().clear();
      if (items != null) {
        getItems().addAll(items);
      }

      notifyChanged();
    }

    // Falls back to the default items only when they are non-empty, which ends the recursion after
    // one level.
    if (getItems().isEmpty()) {
      List<T> defaultItems = createDefaultItems();
      if (defaultItems != null && !defaultItems.isEmpty()) {
        setItems(defaultItems);
      }
    }
  }

  protected boolean needsReload() {
    return isCacheExpired(getScreenName());
  }

  protected final void setLastLoadTime(long lastLoadTime) {
    this.lastLoadTime = lastLoadTime;
  }

  /**
   * Returns whether the cached content for the list has expired.
   *
   * @param name the name of the list to load
   * @return <code>true</code> if the content needs to be reloaded,
   * <code>false</code> otherwise
   */
  protected boolean isCacheExpired(String name) {
    Config.ListCacheResolver resolver = Config.cacheResolver;
    // The resolver's value replaces CACHE_DURATION as the time a load stays valid. With
    // lastLoadTime 0 the cache counts as expired once that duration has passed since the epoch.
    return resolver != null ? System.currentTimeMillis() > getLastLoadTimeFor(name)
        + resolver.getCacheVersion() : System.currentTimeMillis() > getLastLoadTimeFor(name)
        + AppUtils.ONE_HOUR_MILLIS;
  }

  protected final long getValidLastLoadTime() {
    // An unset time of zero or less reads as far in the future.
    return lastLoadTime <= 0 ? Long.MAX_VALUE : lastLoadTime;
  }

  protected long getLastLoadTime() {
    return getLastLoadTimeFor(getScreenName());
  }

  protected long getLastLoadTimeFor(String name) {
    return lastLoadTime;
  }

  protected final void refreshNow() {
    setRefreshing2(true);
  }

  public final void stopRefreshing() {
    if (isAttached()) {
      setRefreshing2(false);
    }
  }

  /** Starts the load operation and refreshes the data if needed. */
  public final void loadIfAttached() {
    if (isAttached()) {
      startLoad();
    }
  }

  /** Starts the load operation. */
  protected final void startLoad() {
    // The base getLastLoadTimeFor returns the stored field, so here this writes back the same
    // value; a subclass override decides what time is recorded.
    setLastLoadTime(getLastLoadTime());
    loadData();
  }

  protected T removeItem(int index) {
    return insertOrRemoveItem(index, null);
  }

  protected void addItem(int index, T item) {
    insertOrRemoveItem(index, item);
  }

  private T insertOrRemoveItem(int index, T item) {
    boolean remove = item == null;

    // A removal outside the list does nothing and returns null; an insert at a negative or too
    // large index appends instead. Passing a null item to addItem removes.
    if (remove && (index < 0 || getItems().size() <= index)) {
      return null;
    } else if (!remove && (index < 0 || getItems().size() < index)) {
      index = getItems().size();
    }

    // Computed before the list changes, so it is the row being inserted at or removed from.
    int adapterIndex = toAdapterPosition(index);

    if (!remove) {
      getItems().add(index, item);
    }

    boolean containsTyped = false;

    // The scan runs after the insert and before the removal, so it sees the items that follow the
    // changed index. If a section start lies within the next spanCount items, span sizes of the
    // rows around it change and the whole list is refreshed instead.
    if (getSpanCount() > 1 && index < getItems().size() - 1) {
      for (int i = index + 1; i < getItems().size() && i <= index + getSpanCount(); i++) {
        if (isSectionStart(i)) {
          containsTyped = true;
          break;
        }
      }
    }

    if (remove) {
      item = getItems().remove(index);
    }

    if (containsTyped) {
      notifyChanged();
    } else if (getAdapter() != null && !recyclerView.v0()) {
      // With hasEmptyView() true the row count stays the same here, as the empty row and the item
      // take each other's place.
      if (hasEmptyView() && (remove ? getItems().isEmpty() : getItems().size() == 1)) {
        // first item or removed last item
        getAdapter().h(adapterIndex);
      } else if (remove)  {
        getAdapter().o(adapterIndex);
      } else {
        getAdapter().i(adapterIndex);
      }

      if (getSpanCount() > 1) {
        getSpanSizeLookup().h();
      }
    }

    return item;
  }

  protected final int toAdapterPosition(int position) {
    return getHeaderCount() + position;
  }

  protected final int toDataPosition(int position) {
    return position - getHeaderCount();
  }

  protected int getHeaderCount() {
    return 0;
  }

  protected boolean hasEmptyView() {
    return true;
  }

  @Override
  public final boolean allowsSwipe() {
    // Swiping is allowed without a refresh layout; with one, it is refused while the footer is
    // visible or the i() check holds.
    return getRefreshLayout() == null || (!getRefreshLayout().i() && !footerVisible);
  }

  protected final SwipeRefreshLayout getRefreshLayout() {
    return refreshLayout;
  }

  protected final RecyclerView.Adapter getAdapter() {
    return adapter;
  }

  public final synchronized List<T> getItems() {
    // Created lazily and never replaced, so setItems and the adapter always work on the same
    // instance.
    if (items == null) {
      items = new ArrayList<>();
    }
    return items;
  }

  protected final LinearLayoutManager getLinearLayoutManager() {
    return linearLayoutManager;
  }

  protected final RecyclerView getRecyclerView() {
    return recyclerView;
  }

  protected final RecyclerView.SmoothScroller getSmoothScroller() {
    return smoothScroller;
  }

  @Override
  public void P0() {
    // Stops the indicator and its animation before delegating to the superclass.
    if (getRefreshLayout() != null) {
      setRefreshing2(false);
      getRefreshLayout().clearAnimation();
    }

    super.P0();
  }

  protected RecyclerView.LayoutManager createLayoutManager() {
    smoothScroller = new TopSmoothScroller();
    if (isGridLayout()) {
      GridLayoutManager linearLayoutManager = new GridLayoutManager(I(),
          getSpanCount()) {
        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
          getSmoothScroller().setTargetPosition(position);
          startSmoothScroll(getSmoothScroller());
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State
            state) {
          // Layout errors are logged as warnings rather than crashing the screen.
          try {
            super.onLayoutChildren(recycler, state);
          } catch (IllegalStateException | IllegalArgumentException | IndexOutOfBoundsException e) {
            AppLog.logWarning(e);
          }
        }
      };
      spanSizeLookup = new SpanSizeLookupImpl();
      getSpanSizeLookup().i(true);

      linearLayoutManager.setSpanSizeLookup(getSpanSizeLookup());
      this.linearLayoutManager = linearLayoutManager;
    } else {
      this.linearLayoutManager = new LinearLayoutManager(I()) {
        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
          getSmoothScroller().setTargetPosition(position);
          startSmoothScroll(getSmoothScroller());
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State
            state) {
          try {
            super.onLayoutChildren(recycler, state);
          } catch (IllegalStateException | IllegalArgumentException | IndexOutOfBoundsException e) {
            AppLog.logWarning(e);
          }
        }
      };
    }

    return this.linearLayoutManager;
  }

  protected boolean isGridLayout() {
    return getSpanCount() > 1;
  }

  protected boolean isSectionStart(int position) {
    return false;
  }

  /**
   * Returns an instance of an adapter to use in this list.
   *
   * @return the adapter for this list
   */
  protected RecyclerView.Adapter<RecyclerScreenFragment<T>.ItemHolder> createAdapter() {
    return new FragmentAdapter();
  }

  protected void showFooter() {
    footerVisible = true;
    getAdapter().i(getAdapter().c() - 1);
  }

  public void hideFooter() {
    footerVisible = false;
    getAdapter().o(getAdapter().c());
  }

  private int getFooterCount() {
    return footerVisible ? 1 : 0;
  }

  /**
   * Returns the custom type.
   *
   * @param index the index of the custom view
   * @return the view type of a custom view
   */
  protected int getCustomType(int index) {
    return TYPE_CUSTOM;
  }

  /**
   * Returns the header view type.
   *
   * @param index the index of the header view
   * @return the view type of a header view
   */
  protected int getHeaderType(int index) {
    return TYPE_HEADER;
  }

  /**
   * Returns the type to identify the item view in the adapter.
   *
   * @param position the position of the item in the adapter
   * @return the type of the view used for this item
   */
  protected int getItemType(int position) {
    return TYPE_ITEM;
  }

  /**
   * Creates a new view holder for the given item view.
   *
   * @param itemView the root view for an item
   * @param viewType the view type of the view holder
   * @return an implementation of {@link RecyclerScreenFragment.ItemHolder} for the view
   */
  protected abstract RecyclerScreenFragment<T>.ItemHolder createViewHolder(View itemView,
                                                                           int viewType);

  /**
   * Returns the message resource of the error message that should be displayed.
   *
   * @return the resource id of the error message or <code>-1</code> if no string should be shown
   */
  protected int getEmptyMessageRes() {
    return -1;
  }

  /**
   * Returns the title resource of the error title that should be displayed.
   *
   * @return the resource id of the error title
   */
  protected int getEmptyTitleRes() {
    return R.string.empty_title;
  }

  /**
   * Returns the layout resource for a given view type.
   *
   * @param viewType the type of the view as specified in {@link #getItemType(int)}
   * @return the view resource id
   */
  protected abstract int getLayoutRes(int viewType);

  /**
   * Returns the layout resource which is used for the empty view.
   *
   * @return the resource of the layout file
   */
  protected int getItemLayoutRes() {
    return R.layout.list_item;
  }

  /** View holder implementation for the list items. */
  public abstract class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private final boolean clickable;

    protected ItemHolder(View itemView) {
      this(itemView, true);
    }

    private ItemHolder(View itemView, boolean clickable) {
      super(itemView);

      this.clickable = clickable;

      // Non-clickable holders such as spacers, empty and footer views get no listeners.
      if (isClickable()) {
        itemView.setOnClickListener(ItemHolder.this);
        itemView.setOnLongClickListener(this);
      }
    }

    public boolean isClickable() {
      return clickable;
    }

    /**
     * Binds an empty item. The {@link android.view.View itemView} instance of this class can be
     * modified.
     *
     * @param position the position of the item in the adapter
     */
    public void bindEmptyState(int position) {

    }

    /**
     * Binds an item. The {@link android.view.View itemView} instance of this class can be
     * modified.
     *
     * @param position the position of the item in the adapter
     * @param item the underlying item for this view
     */
    public abstract void bind(int position, T item);

    /**
     * Returns the position of this holder in the {@link #getItems()}.
     *
     * @return the data position
     */
    protected final int getDataPosition() {
      return RecyclerScreenFragment.this.toDataPosition(j());
    }

    @Override
    public void onClick(View v) {
      dispatchClick(v, false);
    }

    private void dispatchClick(View v, boolean isLongPress) {
      final int adapterPosition = j();

      if (getAdapter() == null || adapterPosition <= -1 || adapterPosition >= getAdapter().c()) {
        return;
      }

      int position = getDataPosition();
      int recyclerPosition = getRecyclerView().g0(v).l();
      // Clicks outside this range are dropped. Header rows still reach the handlers with negative
      // positions, and footer item rows with positions at or past getItems().size().
      if (recyclerPosition == RecyclerView.NO_POSITION || position < -getHeaderCount() || position >= getItems().size()
              + getFooterItemCount()) {
      } else if (isLongPress) {
        RecyclerScreenFragment.this.onItemLongClick(v, position);
      } else {
        RecyclerScreenFragment.this.onItemClick(v, getDataPosition());
      }
    }

    @Override
    public boolean onLongClick(View v) {
      dispatchClick(v, true);
      // Consumes the long press so the normal click listener is not also triggered.
      return true;
    }

    /** Called by the adapter when the view of this holder is recycled. */
    public void onRecycled() {
    }
  }

  /** Implementation of the base adapter for the list items. */
  protected abstract class ContentAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private int getItemCountInternal() {
      return getItems().size()
              + ((getItems().isEmpty() && hasEmptyView()) ? 1 : 0);
    }

    @Override
    public int getItemCount() {
      return getItemCountInternal() + getHeaderCount() + getFooterItemCount()
          + getFooterCount() ;
    }

    @Override
    public int getItemViewType(int position) {
      int dataPosition = toDataPosition(position);
      // The empty check must come first: on an empty list position 0 of the data area is the empty
      // row, not an item.
      if (dataPosition == 0 && hasEmptyView() && getItems().isEmpty()) {
        return TYPE_EMPTY;
      } else if (dataPosition < 0) {
        return getHeaderType(position);
      } else if (dataPosition >= getItemCountInternal() + getFooterItemCount() && footerVisible) {
        return TYPE_FOOTER;
      } else if (dataPosition >= getItemCountInternal() && position < getItemCount()) {
        return getCustomType(position - getItemCountInternal());
      } else if (dataPosition < getItemCountInternal() && getItems().get(dataPosition) != null) {
        return getItemType(dataPosition);
      } else {
        return TYPE_SPACER;
      }
    }
  }

  /**
   * Adapter implementation with different view types for a spacer at the bottom, a header view at
   * the top, a custom item view and an error view.
   */
  protected class FragmentAdapter extends RecyclerScreenFragment<T>.ContentAdapter<RecyclerScreenFragment<T>.ItemHolder> {
    @Override
    public void onBindViewHolder(RecyclerScreenFragment<T>.ItemHolder holder, int position) {
      int index = toDataPosition(position);
      // Only clickable holders are bound from getItems() at the data position, so clickable
      // holders must sit only at item rows; the get throws for any other index.
      if (holder.isClickable()) {
        final T item = getItems().get(index);
        if (item != null) {
          holder.bind(index, item);
        } else {
          holder.bindEmptyState(position);
        }
      } else {
        holder.bindEmptyState(position);
      }
    }

    @Override
    public RecyclerScreenFragment<T>.ItemHolder onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {
      if (viewType == TYPE_EMPTY) {
        return new EmptyHolder(getInflater().inflate(getItemLayoutRes(), parent, false));
      } else if (viewType == TYPE_SPACER
          || (viewType == TYPE_HEADER && getHeaderCount() == 0)
          || (viewType == TYPE_CUSTOM && getFooterItemCount() == 0)) {
        return new SpacerHolder(getInflater().inflate(R.layout.list_spacer, parent, false));
      } else if (viewType == TYPE_FOOTER) {
        return new FooterHolder(getInflater().inflate(R.layout.list_footer, parent, false));
      } else {
        return createViewHolder(
            getInflater().inflate(getLayoutRes(viewType),
                parent, false),
            viewType);
      }
    }

    @Override
    public void x(RecyclerScreenFragment<T>.ItemHolder holder) {
      holder.onRecycled();
      super.x(holder);
    }

  }

  /** Implementation of the view holder for the empty view. */
  public final class EmptyHolder extends RecyclerScreenFragment<T>.SpacerHolder {
    private final TextView subtitleView;
    private final Button actionButton;
    private final TextView titleView;

    public EmptyHolder(View itemView) {
      super(itemView);

      titleView = (TextView) itemView.findViewById(R.id.empty_title);
      subtitleView = (TextView) itemView.findViewById(R.id.empty_message);
      actionButton = (Button) itemView.findViewById(R.id.empty_button);
    }

    @Override
    public void bindEmptyState(int position) {
      // The empty message appears only when allowsSwipe() is true, that is, when there is no
      // refresh layout or it is neither refreshing nor showing the footer; otherwise the title is
      // cleared.
      if (allowsSwipe()) {
        titleView.setText(getEmptyTitleRes());
        if (getEmptyMessageRes() != -1) {
          subtitleView.setText(getEmptyMessageRes());
          subtitleView.setVisibility(View.VISIBLE);
        } else {
          subtitleView.setVisibility(View.GONE);
        }

        if (actionButton != null) {
          actionButton.setOnClickListener(v -> onButtonClick(v));
        }
      } else {
        titleView.setText(null);
      }
    }

    private void onButtonClick(View v) {
      onEmptyAction();
    }
  }

  /** Implementation of an empty view holder which can be used to pad the list at a view position. */
  public class SpacerHolder extends RecyclerScreenFragment<T>.ItemHolder {
    private final ViewGroup.MarginLayoutParams spacerParams;

    public SpacerHolder(View itemView) {
      super(itemView, false);

      spacerParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
    }

    @Override
    public void bindEmptyState(int position) {
      int horizontalPadding = isGridLayout() ?
          -AppInfo.getResources().getDimensionPixelSize(
              R.dimen.grid_padding) : 0;
      // Negative margins equal to the grid padding stretch this row over the padding set in
      // bindViews.
      spacerParams.leftMargin = horizontalPadding;
      spacerParams.rightMargin = horizontalPadding;
      itemView.requestLayout();
    }

    @Override
    public void bind(int position, T item) {
    }
  }

  /** Implementation of the view holder to add a footer to the list. */
  protected final class FooterHolder extends RecyclerScreenFragment<T>.SpacerHolder {
    public FooterHolder(View itemView) {
      super(itemView);
    }
  }

  /** Smooth scroller which keeps the target item clear of the toolbar. */
  protected final class TopSmoothScroller extends androidx.recyclerview.widget.LinearSmoothScroller {
    public TopSmoothScroller() {
      super(RecyclerScreenFragment.this.I());
    }

    @Override
    public int u(View view, int snapPreference) {
      RecyclerView.LayoutManager layoutManager = e();
      if (layoutManager == null || !layoutManager.l()) {
        return 0;
      }
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
          .getLayoutParams();
      final int top = layoutManager.U(view) - params.topMargin;
      final int bottom = layoutManager.O(view)
          + params.bottomMargin;
      final int start = layoutManager.f0();
      // The end bound is reduced by the toolbar activity's total height while attached. Without a
      // layout manager, or when it fails the l() check, no scroll is made.
      int end = layoutManager.W() - layoutManager.c0();
      if (isAttached()) {
        end -= getToolbarActivity().getTotalHeight();
      }
      return calculateDtToFit(top, bottom, start, end, snapPreference);
    }
  }

  private class ScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int state) {
      // Images resume when idle, and on low-end devices at every state change; they pause only
      // while dragging, and settling leaves them as they are.
      if (state == RecyclerView.SCROLL_STATE_IDLE
          || AppUtils.isUnmeteredConnection(I())) {
        ImageRequest.getPicasso().resumeTag(recyclerView);
      } else if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
        ImageRequest.getPicasso().pauseTag(recyclerView);
      }
    }
  }

  /** Item decoration which adds the top spacing and the spacing before section starts. */
  private class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int topSpacing;

    private SpacingDecoration() {
      topSpacing = getTopSpacing();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      int adapterPosition = parent.e0(view);
      int position = toDataPosition(adapterPosition);

      if (position < 0 || position >= getItems().size()) {
        return;
      }

      int spacing = isSectionStart(position) ? getDividerSpacing(position) : 0;

      if (getSpanCount() > 1) {
        final int spanSize = getSpanSizeLookup().e(adapterPosition, getSpanCount());

        // Walks back over earlier items whose span size differs from this one, stopping at the
        // first with the same span size or at index 0; if one of them starts a section, this item
        // also gets the divider spacing.
        int lastTypedPosition = position - 1;
        while (spacing == 0 && lastTypedPosition > -1 && getSpanSizeLookup().e(toAdapterPosition(lastTypedPosition), getSpanCount()) != spanSize) {
          if (isSectionStart(lastTypedPosition)) {
            spacing = getDividerSpacing(position);
          }
          lastTypedPosition--;
        }

        // fill the rest of the row before the next section start
        if (spanSize < getSpanCount() - 1 && position < getItems().size() - 1 && isSectionStart(position + 1)) {
          final int width = getRecyclerView().getWidth() - getRecyclerView().getPaddingLeft() - getRecyclerView().getPaddingRight();
          outRect.right = width - (spanSize + 1) * width / getSpanCount();
        }
      }

      // Rows in the first spanCount positions get the fixed top spacing unless a divider already
      // applies; the top spacing is read once, when the decoration is created.
      outRect.top = (spacing == 0 && position < getSpanCount()) ? topSpacing : spacing;
    }
  }

  private class SpanSizeLookupImpl extends GridLayoutManager.SpanSizeLookup {
    @Override
    public int getSpanSize(int adapterPosition) {
      int dataPosition = toDataPosition(adapterPosition);

      // Headers, footers, custom rows and null items always take the full row.
      if (dataPosition < 0 || getItems().size() <= dataPosition || getItems().get(dataPosition) == null) {
        return getSpanCount();
      }

      // Only the item just before a section start gets a wider span, so the section starts on a
      // fresh row.
      if (getSpanCount() < 2 || dataPosition >= getItems().size() - 1 || !isSectionStart(dataPosition + 1)) {
        return 1;
      }

      // Replays the column layout from the start, counting the columns left empty before each
      // earlier section start. Example with 3 columns and a section starting only at index 2: item
      // 1 lands in column 1 and spans 3 - 1 = 2 columns. Each call is linear in the position.
      int totalSpan = 0;
      int skippedPositions = 0;
      for (int i = 0; i <= dataPosition; i++) {
        totalSpan = (i + skippedPositions) % getSpanCount();

        if (totalSpan < getSpanCount() - 1 && i < dataPosition && isSectionStart(i + 1)) {
          skippedPositions += getSpanCount() - 1 - totalSpan;
        }
      }

      return getSpanCount() - totalSpan;
    }
  }
}
