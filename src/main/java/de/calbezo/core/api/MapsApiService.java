/*
 * Fetches any path, left unencoded, from the fixed maps URL that Api assigns.
 */
package de.calbezo.core.api;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

public interface MapsApiService {

    @GET("/{path}")
    public Response getResource(@Path(value="path", encode = false) String path);

}
