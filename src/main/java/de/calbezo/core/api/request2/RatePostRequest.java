/*
 * Sends a rating for one post. The rating goes into a RatingRequest handed to the parent, and
 * rate() passes getParams() with the post id to ratePost.
 */
package de.calbezo.core.api.request2;

import de.calbezo.core.api.request.RatingRequest;
import de.calbezo.core.api.response.RatingResponse;

public class RatePostRequest extends MainApiRequest<RatingResponse> {

    private final long postId;

    @Override
    public RatingResponse loadDataFromNetwork() {
        return rate();
    }

    public RatePostRequest(long postId, int rating) {
        super(RatingResponse.class, new RatingRequest(rating));
        this.postId = postId;
    }

    public RatingResponse rate() {
        return getService().ratePost(postId, getParams());
    }

}
