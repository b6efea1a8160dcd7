/*
 * Declares the chat calls as Retrofit GET requests; every value, including the message text in
 * createNew, travels as a query parameter.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.lists.ItemGroupList;
import de.calbezo.core.api.response.StatusResponse;

import retrofit.http.GET;
import retrofit.http.Query;

public interface ChatApiService {

    /**
     * Constants for callers; none of the methods here adds them to a request by itself.
     */
    public static final String appVersion = "1";
    public static final String apiKey = "YOUR_CHAT_API_KEY";

    @GET(value="/post_shout/")
    public StatusResponse createNew(@Query(value="uid") String randomId, @Query(value="key") String key, @Query(value="source") int source, @Query(value="username") String username, @Query(value="message") String message, @Query(value="userid") Long userId, @Query(value="hash") String hash, @Query(value="avatar") String avatar);

    @GET(value="/get_new_shouts/")
    ItemGroupList getNew(@Query(value="uid") String uid, @Query(value="key") String key, @Query(value="timestamp") long timestamp);

    /**
     * Takes the same uid, key and timestamp as getNew but returns a plain long array instead of a
     * list type.
     */
    @GET(value="/get_deleted_shouts/")
    long[] getDeleted(@Query(value="uid") String uid, @Query(value="key") String key, @Query(value="timestamp") long timestamp);

}
