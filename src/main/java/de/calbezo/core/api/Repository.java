/*
 * Defines the data operations offered to the rest of the app, each returned as an RxJava Single,
 * Completable or Observable: posts, comments, favorites, terms, uploads, account actions and bonus
 * deals. Methods take plain values such as a Uri, a PostRating, flags or filter lists rather than
 * request bodies. Most take no session token, unlike many ReactiveMainApi calls, so an
 * implementation has to get one itself wherever the backend needs it. isRetryable and getUserData
 * are the only synchronous members.
 */
package de.calbezo.core.api;

import android.net.Uri;

import de.calbezo.core.api.enums.PostRating;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.model.Session;
import de.calbezo.core.api.response.ApiResponse;
import de.calbezo.core.api.response.UploadResponse;
import de.calbezo.core.api.types.MyBonusDealList;
import de.calbezo.core.api.lists.SectionList;
import de.calbezo.core.api.lists.ItemRowList;
import de.calbezo.core.api.lists.LongList;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.api.request.CommentRequest;
import de.calbezo.core.api.request.MediaItem;
import de.calbezo.core.base.Identifiable;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface Repository {
    Single<String> getTermName(String termId);

    Single<String> getTermValue(String termId);

    Single<String> fetchString(String key, long id);

    /**
     * The image is given as an Android Uri, which the implementation has to read itself. The
     * Observable of UploadResponse matches the upload methods of ReactiveMainApi.
     */
    io.reactivex.rxjava3.core.Observable<UploadResponse> uploadAvatar(
            String type,
            long userId,
            Uri uri
    );

    /**
     * Yields an Integer, not the RatingResponse that ReactiveMainApi.ratePost produces.
     */
    Single<Integer> ratePost(
            long postId,
            PostRating rating
    );


    Single<String> getPostLink(long postId);

    io.reactivex.rxjava3.core.Observable<UploadResponse> uploadUserImage(
            String sessionToken,
            long userId,
            Uri uri
    );

    /**
     * A plain boolean check on a Throwable, so it fits as the predicate of an RxJava retry
     * operator.
     */
    boolean isRetryable(Throwable throwable);

    io.reactivex.rxjava3.core.Single<MyBonusDealList> getItemList();

    io.reactivex.rxjava3.core.Completable changePassword(String oldPassword, String newPassword);

    io.reactivex.rxjava3.core.Completable removeFavoriteById(long postId);

    /**
     * Results are selected per AppVariant, and only Identifiable values come back rather than full
     * posts.
     */
    io.reactivex.rxjava3.core.Single<List<Identifiable>> getIds(
            AppVariant app,
            int page,
            boolean descOrder,
            List<String> taxonomyFilter,
            String searchText
    );

    io.reactivex.rxjava3.core.Single<Post> fetchPost(long postId);

    io.reactivex.rxjava3.core.Single<MyBonusDeal> getBonusDeal(long id);

    io.reactivex.rxjava3.core.Completable logout();

    /**
     * Returns directly instead of through a reactive type, so it runs on the caller's thread.
     */
    Session getUserData(boolean refreshSession);

    /**
     * parentCommentId is a boxed Long and may be null, unlike the primitive postId.
     */
    io.reactivex.rxjava3.core.Observable<ApiResponse<Comment>> createComment(
            long postId,
            Long parentCommentId,
            CommentRequest params
    );


    io.reactivex.rxjava3.core.Completable reportPost(
            String offer,
            String reason,
            String message
    );

    io.reactivex.rxjava3.core.Completable deleteComment(long commentId);


    /**
     * Emits ApiResponse wrappers rather than bare posts, as createComment does.
     */
    io.reactivex.rxjava3.core.Observable<ApiResponse<Post>> createPost(
            String title,
            String content,
            String category,
            List<MediaItem> filters,
            List<Long> categories
    );

    io.reactivex.rxjava3.core.Single<SectionList> getCategories(String csvTermIds);

    /**
     * With no statuses given, statuses is an empty array, not null.
     */
    io.reactivex.rxjava3.core.Single<PostList> getFilteredPosts(
            int page,
            boolean ascending,
            List<String> taxonomyFilter,
            String... statuses
    );

    io.reactivex.rxjava3.core.Single<PostList> getPostList(
            String categoryId,
            int page,
            boolean top
    );


    io.reactivex.rxjava3.core.Single<LongList> getFavorites(long userId, List<Long> postIds);

    /**
     * The same varargs rule holds for keywords: calling it with no keywords gives an empty array.
     */
    io.reactivex.rxjava3.core.Single<PostList> searchPosts(
            int page,
            boolean caseSensitive,
            boolean andMode,
            List<String> taxonomyFilter,
            String... keywords
    );

    io.reactivex.rxjava3.core.Single<PostList> getUserPosts(
            long userId,
            int page,
            boolean drafts,
            boolean top,
            List<String> sessionToken,
            List<String> filter
    );

    io.reactivex.rxjava3.core.Single<Post> getPost(long postId);

    io.reactivex.rxjava3.core.Single<Post> getRandomPost();

    io.reactivex.rxjava3.core.Single<Post> getPostByUrl(String categoryId);

    /**
     * Only getComments and getUserComments take a perPage argument. getCommentsPage gets its page
     * size from the implementation.
     */
    io.reactivex.rxjava3.core.Single<ItemRowList> getComments(int page, int perPage);

    io.reactivex.rxjava3.core.Single<ItemRowList> getCommentsPage(long postId, int page, String sort);

    io.reactivex.rxjava3.core.Single<ItemRowList> getUserComments(long userId, int page, int perPage, String sort);

    /**
     * Combines paging with an explicit list of post ids and the same taxonomy filter list used by
     * getFilteredPosts and searchPosts.
     */
    io.reactivex.rxjava3.core.Single<PostList> getPostsByIds(int page, List<Long> ids, List<String> taxonomyFilter);

    io.reactivex.rxjava3.core.Single<Boolean> isFavorite(String categoryId);
}
