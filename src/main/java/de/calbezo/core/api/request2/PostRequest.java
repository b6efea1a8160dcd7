/*
 * Fetches one deal. The sentinel id picks a random post; any other id is fetched with or without
 * the auth token, depending on fetchDetails.
 */
package de.calbezo.core.api.request2;

import de.calbezo.core.api.model.Deal;

public class PostRequest extends MainApiRequest<Deal> {

    /**
     * Passed as postId to ask for a random post.
     */
    public static final long RANDOM_POST_ID = -1L;

    private final long postId;
    private final boolean fetchDetails;

    @Override
    public Deal loadDataFromNetwork() {
        return fetchPost();
    }

    public PostRequest(long postId, boolean fetchDetails) {
        super(Deal.class, null);
        this.postId = postId;
        this.fetchDetails = fetchDetails;
    }

    public Deal fetchPost() {
        if (postId == RANDOM_POST_ID) {
            return getService().getRandomPost();
        }
        return fetchDetails ? getService().getPost(postId, getAuthToken()) : getService().getPost(postId);
    }

}
