/*
 * Runs the work tied to each foreground start: it counts the start, fetches metadata once and
 * passes the result to five subscribers. These act on the data for update notices, apply a forced
 * reset when the reset timestamp is newer, save feed lists, send a one-time category count, and
 * download files when the file timestamp is newer. Every subscription goes into the
 * CompositeDisposable shared with Meta, so disposeSubscriptions or Meta's own clear cancels them.
 * The context is held through a WeakReference.
 */
package de.calbezo.core.api;

import android.content.Context;

import de.calbezo.core.api.dao.DeviceIds;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.FeedList;
import de.calbezo.core.api.model.MetaData;
import de.calbezo.core.api.utils.CategoryUtils;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.Preferences;

import io.reactivex.rxjava3.observers.DisposableCompletableObserver;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.List;

class MetaUpdateHandler {

    private final CompositeDisposable disposables;
    private final AppMetaCallbacks callbacks;
    private final WeakReference<Context> contextRef;
    private final DataRepository repository;

    MetaUpdateHandler(CompositeDisposable disposables, AppMetaCallbacks callbacks, Context context, DataRepository repository) {
        this.disposables = disposables;
        this.callbacks = callbacks;
        this.contextRef = new WeakReference<>(context);
        this.repository = repository;
    }

    void subscribe() {
        final int countKey = StringKeys.APP_START_COUNT;
        // Increments the start counter on every call, which means every 0 to 1 transition in Meta.
        Preferences.setInt(countKey, Preferences.getInt(countKey) + 1);
        // The meta data is fetched once and shared by all subscriptions below.
        final Single<MetaData> metaData = repository.fetchMetaData()
                .doOnSuccess(data -> Preferences.setObject(StringKeys.META_DATA, data))
                .doOnError(AppLog::logException)
                .cache();
        // doOnSuccess has already stored the data before any handler runs. Only this subscriber
        // moves to the main thread, and doAfterSuccess clears the pending notice only after
        // onMetaData has read it.
        final Disposable metaDataSubscription = metaData.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .doAfterSuccess(data -> Preferences.remove(StringKeys.UPDATE_NOTICE_PENDING))
                .subscribe(this::onMetaData, AppLog::logException);

        // Only a reset timestamp newer than the stored FORCED_UPDATE_TIME triggers a reset, for
        // example 200 against a stored 100. applyForcedUpdate then stores the current time, which
        // later fetches compare against.
        final Disposable forceUpdateSubscription = metaData
                .filter(metaData1 -> metaData1.getResetTimestamp() > Preferences.getLong(StringKeys.FORCED_UPDATE_TIME))
                .subscribe(this::onForcedUpdateData, AppLog::logException);

        final Disposable feedListSubscription = metaData
                .subscribe(this::onFeedListData, AppLog::logException);

        final Disposable userPropertiesSubscription = metaData.subscribe(this::onUserPropertyData, AppLog::logException);

        // Records the download time when the chain below completes and removes it on any error, so
        // a failed fetch or download makes the next start try all files again.
        final DisposableCompletableObserver fileDownloadObserver = new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                recordTimestamp(StringKeys.FILE_DOWNLOAD_TIME);
            }

            @Override
            public void onError(Throwable e) {
                Preferences.remove(StringKeys.FILE_DOWNLOAD_TIME);
            }
        };
        // If the filter rejects the data, the chain completes empty and onComplete still records
        // the time. With a newer file timestamp, every URL goes through flatMapCompletable, and
        // completion waits for all of them.
        metaData
                .filter(metaData1 -> metaData1.getFileTimestamp() > Preferences.getLong(StringKeys.FILE_DOWNLOAD_TIME))
                .flatMapObservable(metaData1 -> Observable.fromIterable(metaData1.getFileUrls()))
                .flatMapCompletable(repository::downloadFile)
                .subscribeWith(fileDownloadObserver);
        final Disposable fileDownloadSubscription = (Disposable) fileDownloadObserver;

        // Meta calls subscribe once per foreground start; a clear of the container in between
        // cancels all five subscriptions.
        disposables.addAll(metaDataSubscription, forceUpdateSubscription, feedListSubscription, userPropertiesSubscription, fileDownloadSubscription);
    }

    void disposeSubscriptions() {
        if (disposables != null) {
            disposables.clear();
        }
    }

    private void onMetaData(MetaData metaData) throws Throwable {
        // contextRef.get() returns null once the context has been collected.
        dispatchMetaUpdate(metaData, contextRef.get());
    }

    private void onForcedUpdateData(MetaData metaData) throws Throwable {
        applyForcedUpdate();
    }

    private void onUserPropertyData(MetaData metaData) throws Throwable {
        updateCategoryCountProperty();
    }

    private void onFeedListData(MetaData metaData) throws Throwable {
        saveFeedList(metaData.getFeedLists());
    }

    private void dispatchMetaUpdate(final MetaData metaData, final Context context) {
        final int installVersion = AppInfo.getVersionCode(context);

        // A newer server version takes precedence over the notice. For example, server 42 with 41
        // installed calls onRequiredUpdate; with 42 installed and a notice pending, onUpdateNotice
        // gets the version name, and with 43 installed it gets null.
        if (metaData.getVersionCode() > installVersion) {
            callbacks.onRequiredUpdate(context, metaData.getVersionName());
        } else if (Preferences.getBoolean(StringKeys.UPDATE_NOTICE_PENDING, false)) {
            final boolean onSameVersion = metaData.getVersionCode() == installVersion;
            callbacks.onUpdateNotice(context, onSameVersion ? metaData.getVersionName() : null);
        }
    }

    private void recordTimestamp(final int key) {
        Preferences.setLong(key, System.currentTimeMillis());
    }

    private void saveFeedList(final List<FeedList> list) {
        recordTimestamp(StringKeys.FEED_LIST_UPDATED);
        PostDao.setFeedLists(list);
    }

    private void updateCategoryCountProperty() {
        // Sent once. The flag is set only when a device exists, so without one the count is tried
        // again on the next start.
        if (AppVariant.useUserProperties() && AppVariant.isFeedEnabled()) {
            final int key = StringKeys.CATEGORY_COUNT_SENT;
            if (!Preferences.getBoolean(key, false)) {
                final Device device = DeviceIds.getDevice();
                if (device != null) {
                    final int count = CategoryUtils.countMatching(device.getCategoryIds(), PostDao.getCategoryIds());
                    Action.setUserProperty("myfeed_category_count", count);
                    Preferences.setBoolean(key, true);
                }
            }
        }
    }

    private void applyForcedUpdate() {
        // The timestamp is recorded first, so the same reset timestamp is not applied again even
        // if the reset or the callback throws.
        recordTimestamp(StringKeys.FORCED_UPDATE_TIME);
        PostDao.reset();
        callbacks.onForcedUpdate();
    }
}
