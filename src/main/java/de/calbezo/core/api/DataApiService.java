/*
 * Reads from the country's data URL: the meta file, or any path returned raw, with encode = false
 * keeping slashes in the path.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.model.AppConfig2;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

public interface DataApiService {

    @GET("/meta.json")
    public AppConfig2 getMetaData();

    @GET("/{path}")
    public Response getResource(@Path(value = "path", encode = false) String path);

}
