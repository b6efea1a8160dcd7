/*
 * Session-bound request body carrying a single integer rating.
 */
package de.calbezo.core.api.request;

import com.google.gson.annotations.SerializedName;

public class RatingRequest extends SessionRequest {
    @SerializedName("rating")
    private final int rating;

    public RatingRequest(int rating) {
        this.rating = rating;
    }
}
