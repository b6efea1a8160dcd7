/*
 * Declares the main backend's HTTP endpoints as a Retrofit interface whose methods return RxJava
 * types. Retrofit generates the implementation, and each request is sent only when the returned
 * Single, Completable or Observable is subscribed. Endpoints that need a signed-in user take the
 * session token as an X-Session-Id header argument on each call; this interface stores none. Lists
 * are paged with page and per_page queries, and two multipart methods upload an image together
 * with a transaction id. All paths start with a slash, so Retrofit resolves them from the host
 * root of the base URL.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.FixedContent;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.response.SuccessResponse;
import de.calbezo.core.api.response.RatingResponse;
import de.calbezo.core.api.response.LoginResponse;
import de.calbezo.core.api.response.TokenResponse;
import de.calbezo.core.api.response.UploadResponse;
import de.calbezo.core.api.response.UserResponse;
import de.calbezo.core.api.lists.SectionList;
import de.calbezo.core.api.lists.ItemRowList;
import de.calbezo.core.api.lists.LongList;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.api.request.CommentRequest;
import de.calbezo.core.api.request.FavoriteRequest;
import de.calbezo.core.api.request.FavoritesRequest;
import de.calbezo.core.api.request.UsernameRequest;
import de.calbezo.core.api.request.PostRequest;
import de.calbezo.core.api.request.RatingRequest;
import de.calbezo.core.api.request.LoginRequest;
import de.calbezo.core.api.request.SessionRequest;
import de.calbezo.core.api.request.RegisterRequest;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ReactiveMainApi {
    /**
     * Shares its path with getTerms but filters by a meta key and value instead of paging.
     * Retrofit leaves null query values out of the URL, so passing null for key or value drops
     * that filter.
     */
    @GET("/terms/{type}")
    Single<SectionList> getTermsByMeta(@Path("type") String type, @Query("meta_key") String key, @Query("meta_value") String value);

    /**
     * Posts to the same /sessions endpoint as createSession; only the body type differs,
     * SessionRequest here.
     */
    @POST("/sessions")
    Single<LoginResponse> login(@Body SessionRequest session);

    /**
     * As a Completable, only success or failure comes back and any response body is ignored. A
     * non-2xx status arrives as an error.
     */
    @POST("/users/{id}/favorites")
    Completable addFavorite(
            @Header("X-Session-Id") String sessionToken,
            @Path("id") long id,
            @Body FavoriteRequest favoriteRequest
    );

    /**
     * The int queries are always sent because primitives cannot be null, while null String queries
     * are omitted. The locale argument is sent under the query name types.
     */
    @GET("/posts/{type}")
    Single<PostList> getPostsByType(
            @Path("type") String type,
            @Query("term") String term,
            @Query("page") int page,
            @Query("per_page") int per_page,
            @Query("frontpage") int frontPage,
            @Query("status") String status,
            @Query("types") String locale
    );

    /**
     * Same path as getPost, but it also sends the session header.
     */
    @GET("/posts/{id}")
    Single<Post> getPostBySession(@Header("X-Session-Id") String sessionToken, @Path("id") long id);

    /**
     * Sends the full FavoritesRequest with PUT and yields a LongList. addFavorite and
     * removeFavorite each change one entry and report only completion.
     */
    @PUT("/users/{id}/favorites")
    Single<LongList> replaceFavorites(
            @Header("X-Session-Id") String sessionToken,
            @Path("id") long id,
            @Body FavoritesRequest favoriteRequest
    );

    /**
     * No body is sent; the post is addressed entirely by the second path segment.
     */
    @DELETE("/users/{id}/favorites/{post_id}")
    Completable removeFavorite(
            @Header("X-Session-Id") String sessionToken,
            @Path("id") long userId,
            @Path("post_id") long postId
    );

    /**
     * No session header is sent; the feed is selected by user id alone. topPosts is sent as a
     * number.
     */
    @GET("/users/{id}/feed")
    Single<PostList>
    getUserFeed(@Path("id") long id,
                @Query("top_posts") int topPosts,
                @Query("term") String term,
                @Query("keyword") String keyword,
                @Query("page") int page,
                @Query("per_page") int perPage,
                @Query("status") String status
    );

    /**
     * Returns Response<Void> instead of a body type, so a non-2xx status is emitted as a value
     * rather than an error. Callers must check isSuccessful() or code() themselves.
     */
    @HEAD("/users/{id}/profile")
    Single<Response<Void>> deleteProfile(@Header("X-Session-Id") String sessionToken, @Path("id") long id);

    @POST("/users")
    Single<UserResponse> createUser(@Body RegisterRequest request);

    /**
     * Response<Post> keeps the status code and error body. As with deleteProfile, HTTP failures
     * arrive as values and only network failures reach onError.
     */
    @POST("/posts")
    Single<Response<Post>> createPost(@Header("X-Session-Id") String sessionToken, @Body PostRequest request);

    /**
     * Here id is a query value, not a path segment, and a null id or term is left out of the URL.
     */
    @GET("/posts")
    Single<PostList> getPostsByTerm(
            @Query("id") String id,
            @Query("term") String term,
            @Query("page") int page,
            @Query("per_page") int perPage
    );


    /**
     * The transaction_id part takes its name from the annotation, while imageFile carries its own
     * part name and filename. The three headers are literal name:value pairs sent with every call.
     * Uploads return an Observable instead of a Single.
     */
    @Multipart
    @Headers({"CONNECT_TIMEOUT:10000", "READ_TIMEOUT:30000", "WRITE_TIMEOUT:30000"})
    @POST("/posts/{id}/thumbnail")
    io.reactivex.rxjava3.core.Observable<UploadResponse> uploadPostThumbnail(
            @Path("id") long postId,
            @Part("transaction_id") RequestBody transactionId,
            @Part MultipartBody.Part imageFile
    );


    @GET("/posts/{id}")
    Single<Post> getPost(@Path("id") long id);

    @GET("/posts/random")
    Single<Post> getRandomPost();

    /**
     * Retrofit percent-encodes the query value, so a full address containing ? or & can be passed
     * as it is.
     */
    @GET("/posts/url")
    Single<Post> getPostByUrl(@Query("url") String url);

    /**
     * sort and filter are passed through unchanged, and null leaves them out; page and per_page
     * are always sent.
     */
    @GET("/posts/{id}/comments")
    Single<ItemRowList> getPostComments(
            @Path("id") long id,
            @Query("page") int page,
            @Query("per_page") int per_page,
            @Query("sort") String sort,
            @Query("filter") String filter
    );

    /**
     * Nests the parent comment id under the post; createComment is the same request without that
     * segment. Both wrap the result in Response, so HTTP errors must be read from the response.
     */
    @POST("/posts/{postId}/comments/{parentCommentId}/comments")
    Single<Response<Comment>> createCommentReply(
            @Header("X-Session-Id") String sessionToken,
            @Path("postId") long postId,
            @Path("parentCommentId") long parentCommentId,
            @Body CommentRequest params
    );

    @POST("/posts/{postId}/comments")
    Single<Response<Comment>> createComment(
            @Header("X-Session-Id") String sessionToken,
            @Path("postId") long postId,
            @Body CommentRequest params
    );

    /**
     * Uses a plain body type, so a non-2xx status fails the Single with an HttpException.
     */
    @POST("/posts/{id}/rate")
    Single<RatingResponse> ratePost(@Header("X-Session-Id") String sessionToken, @Path("id") long id,
                             @Body RatingRequest params);

    /**
     * Paged form of the /terms/{type} request that getTermsByMeta also uses.
     */
    @GET("/terms/{type}")
    Single<SectionList> getTerms(
            @Path("type") String type,
            @Query("page") int page,
            @Query("per_page") int perPage
    );

    @POST("/sessions")
    Single<LoginResponse> createSession(@Body LoginRequest sessionRequest);

    @POST("/tokens/{type}")
    Single<TokenResponse> getToken(@Header("X-Session-Id") String sessionToken, @Path("type") String type);

    /**
     * q carries the search text, and a null status drops that filter.
     */
    @GET("/search/posts")
    Single<PostList> searchPosts(
            @Query("q") String query,
            @Query("page") int page,
            @Query("per_page") int perPage,
            @Query("status") String status
    );

    @GET("/comments")
    Single<ItemRowList> getComments(@Query("page") int page, @Query("per_page") int per_page);

    /**
     * Same query shape as getPostComments, but rooted at a comment, so it pages that comment's
     * replies.
     */
    @GET("/comments/{id}/comments")
    Single<ItemRowList> getCommentReplies(
            @Path("id") long id,
            @Query("page") int page,
            @Query("per_page") int per_page,
            @Query("sort") String sort,
            @Query("filter") String filter
    );

    /**
     * No session header is sent with this request.
     */
    @POST("/users/lost-password")
    Single<SuccessResponse> requestPasswordReset(@Body UsernameRequest request);

    /**
     * Same multipart layout and headers as uploadPostThumbnail. Retrofit ignores the order of
     * method annotations.
     */
    @Headers({"CONNECT_TIMEOUT:10000", "READ_TIMEOUT:30000", "WRITE_TIMEOUT:30000"})
    @Multipart
    @POST("/comments/{id}/image")
    io.reactivex.rxjava3.core.Observable<UploadResponse> uploadCommentImage(
            @Path("id") long postId,
            @Part("transaction_id") RequestBody transactionId,
            @Part MultipartBody.Part imageFile
    );

    @GET("/contents/fixed")
    Single<FixedContent> getFixedContent();

}
