/*
 * Loads pages of post ids for a screen and publishes them, together with the UI state and the last
 * update time, through LiveData. load ignores calls while a load is running and turns any load
 * into a refresh while nothing is loaded. It then prepares the filter values and fetches ids on an
 * IO thread, handling the result on the main thread. A refresh clears the accumulated ids and
 * publishes the whole set; a later load publishes only the new batch. The fetch reads whatever
 * filter value is set when it is built, so a category filter that is still reloading is not yet
 * reflected.
 */
package de.calbezo.app.posts.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import de.calbezo.app.base.BaseViewModel;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.DeviceIds;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.PagedResult;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.utils.PagingUtils;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.Identifiable;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.event.StringEvent;

import io.reactivex.rxjava3.observers.DisposableCompletableObserver;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import shared.resources.StringRes;

public class FixedContentViewModel extends BaseViewModel {

    public enum UiState {
        LOADED,
        REFRESHED,
        LOADING,
        REFRESHING,
    }

    private final MutableLiveData<UiState> uiState = new MutableLiveData<>();
    private final MutableLiveData<List<String>> filterValues = new MutableLiveData<>();
    private final MutableLiveData<PagedResult<Identifiable>> postsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Long> lastUpdateLiveData = new MutableLiveData<>();
    /**
     * Holds every id received since the last refresh, in arrival order, with duplicates dropped
     * according to Identifiable's equals and hashCode. Its size drives computePageCount.
     */
    private final Set<Identifiable> loadedIds = new LinkedHashSet<>();

    /**
     * 0 means "not yet restored"; restoreLastUpdate reads storage only while it is 0.
     */
    private Long lastUpdateMillis = 0L;

    FixedContentViewModel(Application application, Repository repository) {
        super(application, repository);
    }

    public boolean isPostInList(Post post, String screenName) {
        return PostDao.containsPost(repository, post, screenName);
    }

    public LiveData<PagedResult<Identifiable>> getPostsData() {
        return postsLiveData;
    }

    public LiveData<Long> getLastUpdate() {
        return lastUpdateLiveData;
    }

    public LiveData<UiState> getUiState() {
        return uiState;
    }

    public void load(boolean refresh, String screenName) {
        // Busy means LOADING or REFRESHING. Both observer callbacks move the state to LOADED or
        // REFRESHED, which lets the next call through.
        if (isBusy()) {
            return;
        }

        boolean empty = loadedIds.isEmpty();

        // With nothing loaded there is nothing to append to, so the call becomes a refresh.
        if (empty) {
            refresh = true;
        }
        restoreLastUpdate(screenName);
        lastUpdateLiveData.postValue(lastUpdateMillis);

        loadFilterSource(screenName);

        // A refresh passes 1; otherwise the value comes from PagingUtils.pageCount over the loaded
        // ids with 20. The same value goes to getIds and to PagedResult.
        int pageSize = refresh ? 1 : computePageCount();

        if (refresh) {
            uiState.setValue(UiState.REFRESHING);
            loadedIds.clear();
        } else {
            uiState.setValue(UiState.LOADING);
        }

        // An effectively final copy is needed for the anonymous observer, because refresh may have
        // been reassigned above.
        boolean refreshing = refresh;

        io.reactivex.rxjava3.observers.DisposableSingleObserver<List<Identifiable>> observer = new io.reactivex.rxjava3.observers.DisposableSingleObserver<List<Identifiable>>() {
            @Override public void onError(Throwable throwable) {
                AppLog.logException(throwable);
                // On error the state is reset so loading can be retried; the posts LiveData keeps
                // its last value.
                uiState.setValue(refreshing ? UiState.REFRESHED : UiState.LOADED);
            }

            @Override public void onSuccess(List<Identifiable> posts) {
                PagedResult<Identifiable> pagedResult;
                // On a refresh, loadedIds was cleared in load, so after this addAll it holds
                // exactly this response.
                loadedIds.addAll(posts);

                if (refreshing) {
                    uiState.postValue(UiState.REFRESHED);
                    PostDao.markScreen(screenName);
                    touchLastUpdate(screenName);
                    // A refresh publishes the full set flagged true; a load-more publishes only
                    // this batch flagged false.
                    pagedResult = new PagedResult<>(loadedIds, true, pageSize);
                } else {
                    uiState.postValue(UiState.LOADED);
                    pagedResult = new PagedResult<>(posts, false, pageSize);
                }
                storeIds(posts, screenName);
                postsLiveData.postValue(pagedResult);
            }
        };
        fetchIds(screenName, pageSize).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                                   .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                                   .subscribeWith(observer);
        disposables.add(observer);
    }

    public boolean isPostStored(Post post, String screenName) {
        return PostDao.hasStoredPost(repository, post, screenName);
    }

    private Single<List<Identifiable>> fetchIds(String screenName, int pageSize) {
        // The third argument is the negation of Preferences.isEnabledByDefault; the filter values
        // may still be null if no filter has been applied yet.
        return repository.getIds(App.which(), pageSize, !Preferences.isEnabledByDefault(), filterValues.getValue(), screenName);
    }

    public void loadFilterSource(String filterKey) {
        final String filterSource = normalizeKey(filterKey);

        // There are three paths. A cached category key reloads its categories and then applies the
        // filter. A cached key of any other kind leaves the filter unchanged. An uncached key
        // applies the filter at once.
        if (PostDao.hasCache(filterSource)) {
            if (isCategoryKey(filterSource)) {
                disposables.add(repository
                        .getCategories(filterSource)
                        .ignoreElement().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .doFinally(() -> refreshFilter(filterKey))
                        .subscribeWith(new DisposableCompletableObserver() {
                            @Override public void onComplete() { }

                            @Override public void onError(Throwable error) {
                                AppLog.logException(error);
                                postEvent(new StringEvent(StringRes.ERROR_LOADING));
                            }
                        }));
            }
        } else {
            applyFilter(filterKey);
        }
    }

    public void touchLastUpdate(String screenName) {
        long now = System.currentTimeMillis();

        // Map.put returns the previous value, so lastUpdateMillis becomes the time of the earlier
        // refresh, not now. The first refresh ever stored for a screen leaves it as it was.
        Long retVal = PostDao.getMetadata().lastPostUpdates.put(screenName, now);

        if (retVal != null) {
            lastUpdateMillis = retVal;
        }
    }

    public void restoreLastUpdate(String screenName) {
        // Once non-zero, the stored time is not read again, so a later call with another
        // screenName keeps the value already held.
        if (lastUpdateMillis == 0) {
            Long value = PostDao.getMetadata().lastPostUpdates.get(screenName);

            lastUpdateMillis = value != null ? value : 0;
        }
    }

    private int computePageCount() {
        return loadedIds.isEmpty() ? 1 : PagingUtils.pageCount(loadedIds, 20);
    }

    private void storeIds(List<Identifiable> ids, String screenName) {
        PostDao.saveIds(screenName, ids);
    }

    private void applyFilter(String filterKey) {
        // "deals_12" ends in digits. replaceFirst removes only the first non-digit run, giving
        // "12", which becomes the single filter value. Keys that don't end in digits go to
        // DeviceIds.toList.
        if (filterKey.matches(".*?[0-9]+")) {
            List<String> values = new ArrayList<>();
            filterKey = filterKey.replaceFirst("[^0-9]+", "");
            values.add(filterKey);
            filterValues.setValue(values);
        } else {
            filterValues.setValue(DeviceIds.toList(filterKey));
        }
    }

    /**
     * Declaring Throwable matches the signature of the RxJava Action that doFinally takes.
     */
    private void refreshFilter(String filterKey) throws Throwable {
        applyFilter(filterKey);
    }

    private boolean isBusy() {
        return UiState.LOADING.equals(uiState.getValue()) || UiState.REFRESHING.equals(uiState.getValue());
    }

    private String normalizeKey(String key) {
        return DeviceIds.trimKey(key);
    }

    private boolean isCategoryKey(String key) {
        // && binds tighter than ||. "category" always counts as a category key; "userdealcat" and
        // "beratungscat" count only when App.is(App.DEAL_DOCTOR) is true.
        return key.equalsIgnoreCase("category") || App.is(App.DEAL_DOCTOR) && (key.equalsIgnoreCase("userdealcat") || key.equalsIgnoreCase("beratungscat"));
    }
}
