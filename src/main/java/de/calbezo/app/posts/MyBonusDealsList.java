/*
 * Lists bonus deals in a two-pane, auto-loading list that reloads on every resume. loadPage
 * fetches the whole list from the repository off the main thread and shows it on the main thread.
 * When the request fails, it falls back to the items from PostDao. BonusDealHolder binds each row
 * in a grid or list layout and, in a full-screen list, sets its container weight from a column
 * count.
 */
package de.calbezo.app.posts;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import de.calbezo.app.base.PaginatedListMaster;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.api.types.MyBonusDealList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.ui.base.IScreen;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.List;

import resources.app.values.IdRes;
import resources.app.values.IntegerRes;
import resources.app.values.LayoutRes;

public class MyBonusDealsList extends PaginatedListMaster<MyBonusDeal> implements HasAndroidInjector
{
  Repository repository;
  DispatchingAndroidInjector<Object> androidInjector;

  @Override
  public void onResume() {
    super.onResume();

    refresh();
  }

  /**
   * withProgress is not used; refreshNow is called first, and stopRefreshing runs once the request
   * ends, on success or error.
   */
  @Override
  protected void loadPage(boolean withProgress) {
    refreshNow();

    final CompositeDisposable disposables = getDisposables();
    final Single<MyBonusDealList> request = repository.getItemList()
        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
        .doAfterTerminate(this::stopRefreshing);

    final io.reactivex.rxjava3.observers.DisposableSingleObserver<MyBonusDealList> observer = new io.reactivex.rxjava3.observers.DisposableSingleObserver<MyBonusDealList>() {
      @Override
      public void onSuccess(MyBonusDealList value) {
        // The page name is refreshed only on success.
        refreshPageName();
        setItems(value);
      }

      @Override
      public void onError(Throwable error) {
        // The failure is not logged; the list shows the PostDao items instead.
        setItems(createDefaultItems());
      }
    };

    request.subscribeWith(observer);
    disposables.add(observer);
  }

  @Override
  protected int getLayoutRes(int type) {
    // The view type is ignored; the choice depends only on grid or list mode.
    return isGridLayout() ? LayoutRes.BONUS_DEAL_GRID_ITEM : LayoutRes.BONUS_DEAL_LIST_ITEM;
  }

  @Override
  protected RecyclerScreenFragment<MyBonusDeal>.ItemHolder createViewHolder(View view, int viewType) {
    return new BonusDealHolder(view);
  }

  @Override
  protected boolean isTwoPane() {
    return true;
  }

  @Override
  public IScreen getCurrentScreen() {
    return Screen.MY_BONUS_DEAL_DETAILS;
  }

  @Override
  public AndroidInjector<Object> androidInjector() {
    return androidInjector;
  }

  @Override
  public void onAttach(Context context) {
    dagger.android.support.AndroidSupportInjection.inject(this);
    super.onAttach(context);
  }

  @Override
  protected boolean isAutoLoading() {
    return true;
  }

  @Override
  public List<MyBonusDeal> createDefaultItems() {
    return PostDao.getItemList();
  }

  private class BonusDealHolder extends RecyclerScreenFragment<MyBonusDeal>.ItemHolder
  {
    private final ImageView image;
    private final TextView titleView;
    private final TextView subtitleView;
    private final View imageContainer;
    private final View container;
    private final LinearLayout.LayoutParams containerParams;
    private final LinearLayout.LayoutParams subtitleParams;

    private BonusDealHolder(View view) {
      super(view);

      image = view.findViewById(IdRes.BONUS_IMAGE);
      imageContainer = view.findViewById(IdRes.BONUS_IMAGE_CONTAINER);
      titleView = view.findViewById(IdRes.BONUS_TITLE);
      subtitleView = view.findViewById(IdRes.BONUS_SUBTITLE);
      container = view.findViewById(IdRes.BONUS_CONTAINER);

      // Weights are adjusted only in a full-screen list, and the cast expects the container to sit
      // in a LinearLayout. Null params turn the adjustment off in bind.
      containerParams = (isFullScreen() && !isGridLayout() && container != null)
          ? (LinearLayout.LayoutParams) container.getLayoutParams() : null;

      final View subtitleContainer = view.findViewById(IdRes.BONUS_SUBTITLE_CONTAINER);
      subtitleParams = (containerParams != null && subtitleContainer != null)
          ? (LinearLayout.LayoutParams) subtitleContainer.getLayoutParams() : null;
    }

    @Override
    public void bind(int position, MyBonusDeal entry) {
      ImageRequest.load(entry.getDisplayImageUrl(), image, imageContainer, 0, getRecyclerView());

      if (containerParams != null) {
        // The weight is the column count resource, plus one in portrait: a value of 2 gives 3 in
        // portrait and 2 in landscape.
        int weight = AppInfo.getResources().getInteger(IntegerRes.BONUS_COLUMNS);
        if (!isLandscape()) {
          ++weight;
        }

        // A layout pass is requested only when the weight actually changes, not on every bind.
        if (containerParams.weight != weight) {
          containerParams.weight = weight;
          if (subtitleParams != null) {
            subtitleParams.weight = weight;
          }

          container.getParent().requestLayout();
        }
      }

      titleView.setText(entry.getTitle());

      subtitleView.setText(entry.getSubtitle());
      // Hidden when the subtitle is null or empty.
      subtitleView.setVisibility(TextUtils.isEmpty(entry.getSubtitle()) ? View.GONE : View.VISIBLE);
    }
  }
}
