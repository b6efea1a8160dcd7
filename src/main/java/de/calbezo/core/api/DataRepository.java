package de.calbezo.core.api;

import de.calbezo.core.api.model.MetaData;

import io.reactivex.rxjava3.core.b;
import io.reactivex.rxjava3.core.q;

/**
 * Source of meta data and file downloads used by MetaUpdateHandler.
 */
public interface DataRepository {

    q<MetaData> fetchMetaData();

    b downloadFile(final String url);
}
