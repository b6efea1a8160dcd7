/*
 * Declares the synchronous Retrofit calls of the main API: posts, comments, sessions, users,
 * favorites, categories, notifications, shop ratings and search. Api serves them from the
 * country's apiUrl with the JSON headers, and MainApiRequest requests get the session retry policy
 * while logged in. Methods returning a raw Response leave decoding to the caller, for example
 * through Api.convertBody.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.lists.DealList;
import de.calbezo.core.api.lists.EntryList;
import de.calbezo.core.api.lists.ItemRowList;
import de.calbezo.core.api.lists.LongList;
import de.calbezo.core.api.lists.ObjectList;
import de.calbezo.core.api.lists.SectionList;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.request.LoginRequest;
import de.calbezo.core.api.request.RegisterRequest;
import de.calbezo.core.api.request.SessionRequest;
import de.calbezo.core.api.request.UsernameRequest;
import de.calbezo.core.api.response.LoginResponse;
import de.calbezo.core.api.response.RatingResponse;
import de.calbezo.core.api.response.SuccessResponse;
import de.calbezo.core.api.response.User;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface MainApiService {

    /**
     * Overloads differ only by parameters: this form fills the type path segment, while the next
     * one queries /posts by id.
     */
    @GET(value="/posts/{type}")
    DealList getPosts(@Query(value="term") String term, @Query(value="page") int page, @Query(value="per_page") int perPage, @Query(value="frontpage") int frontpage, @Query(value="status") String status, @Query(value="types") String types, @Path(value="type") String type);

    @GET(value="/posts")
    DealList getPosts(@Query(value="id") String id, @Query(value="term") String term, @Query(value="page") int page, @Query(value="per_page") int perPage);

    /**
     * The overload with session_id adds the session as a query parameter; the url form looks a
     * post up by its address.
     */
    @GET(value="/posts/{id}")
    Deal getPost(@Path(value="id") long id);

    @GET(value="/posts/{id}")
    Deal getPost(@Path(value="id") long id, @Query(value="session_id") String sessionId);

    @GET(value="/posts/url")
    Deal getPost(@Query(value="url") String url);

    /**
     * Write calls carry the session inside a SessionRequest body rather than as a query parameter.
     */
    @POST(value="/posts")
    Response createPost(@Body SessionRequest body);

    @POST(value="/posts/{id}/rate")
    RatingResponse ratePost(@Path(value="id") long id, @Body SessionRequest body);

    @GET(value="/posts/random")
    Deal getRandomPost();

    @GET(value="/comments")
    ItemRowList getComments(@Query(value="page") int page, @Query(value="per_page") int perPage);

    @GET(value="/posts/{id}/comments")
    ItemRowList getComments(@Path(value="id") long id, @Query(value="page") int page, @Query(value="per_page") int perPage, @Query(value="sort") String sort);

    @POST(value="/posts/{id}/comments")
    Response createComment(@Path(value="id") long id, @Body SessionRequest body);

    /**
     * Login and registration send their own request bodies and no session.
     */
    @POST(value="/sessions")
    LoginResponse createSession(@Body LoginRequest body);

    @POST(value="/users")
    User createUser(@Body RegisterRequest body);

    @POST(value="/users/lost-password")
    SuccessResponse resetPassword(@Body UsernameRequest body);

    @GET(value="/users/{id}/feed")
    DealList getFeed(@Path(value="id") long id, @Query(value="top_posts") int topPosts, @Query(value="term") String term, @Query(value="keyword") String keyword, @Query(value="page") int page, @Query(value="per_page") int perPage, @Query(value="status") String status);

    @GET(value="/users/{id}/profile")
    Response getProfile(@Path(value="id") long id, @Query(value="session_id") String sessionId);

    @GET(value="/terms/{type}")
    SectionList getCategories(@Path(value="type") String type, @Query(value="page") int page, @Query(value="per_page") int perPage);

    /**
     * Same path as the paged form, filtered by a meta key and value instead of page numbers.
     */
    @GET(value="/terms/{type}")
    SectionList getCategories(@Path(value="type") String type, @Query(value="meta_key") String metaKey, @Query(value="meta_value") String metaValue);

    /**
     * Syncing uses PUT and returns a LongList; adding uses POST on the same path and returns a raw
     * response.
     */
    @PUT(value="/users/{id}/favorites")
    LongList syncFavorites(@Path(value="id") long id, @Body SessionRequest body);

    @POST(value="/users/{id}/favorites")
    Response addFavorite(@Path(value="id") long id, @Body SessionRequest body);

    @DELETE(value="/users/{id}/favorites/{post_id}")
    Response removeFavorite(@Path(value="post_id") long postId, @Path(value="id") long id, @Query(value="session_id") String sessionId);

    /**
     * Sent without a session, with only the app version and device type.
     */
    @GET(value="/notifications")
    EntryList getNotifications(@Query(value="app_version") String appVersion, @Query(value="device_type") String deviceType);

    @GET(value="/terms/{id}/shop_ratings")
    ObjectList getShopRating(@Path(value="id") long id, @Query(value="sort") String sort);

    /**
     * Queries with q, unlike the term filter used by getPosts.
     */
    @GET(value="/search/posts")
    DealList searchPosts(@Query(value="q") String query, @Query(value="page") int page, @Query(value="per_page") int perPage, @Query(value="status") String status);

}
