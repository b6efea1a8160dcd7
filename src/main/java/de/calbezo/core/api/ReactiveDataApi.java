/*
 * Retrofit service: fetchMetaData reads meta.json relative to the base URL, and fetchUrl reads
 * whatever URL is given per call.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.model.MetaData;

import okhttp3.ResponseBody;

import io.reactivex.rxjava3.core.Single;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ReactiveDataApi {

    @GET("meta.json")
    Single<MetaData> fetchMetaData();

    @GET
    Single<ResponseBody> fetchUrl(@Url String url);
}
