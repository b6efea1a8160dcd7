/*
 * Multipart image uploads for posts and comments; Api sends them through the file builder with
 * longer timeouts, and endpointFor gives them apiUrl because no other rule matches.
 */
package de.calbezo.core.api;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PartMap;
import retrofit.http.Path;

public interface FileApiService {

    @POST(value="/posts/{id}/thumbnail")
    @Multipart
    public Response uploadPostImage(@Path(value="id") long id, @PartMap Map<String, Object> params);

    @POST(value="/comments/{id}/image")
    @Multipart
    public Response uploadCommentImage(@Path(value="id") long id, @PartMap Map<String, Object> params);

}
