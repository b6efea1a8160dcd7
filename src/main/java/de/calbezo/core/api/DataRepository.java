/*
 * Remote source used by MetaUpdateHandler: metadata fetched on each foreground start, and
 * downloadFile called once per listed file URL.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.model.MetaData;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

public interface DataRepository {

    Single<MetaData> fetchMetaData();

    Completable downloadFile(final String url);
}
