/*
 * Gson mapping of a rating reply; a missing "rating" leaves 0.
 */
package de.calbezo.core.api.response;

import com.google.gson.annotations.SerializedName;

public class RatingResponse {

    @SerializedName("rating")
    private int rating;

    public int getRating() {
        return rating;
    }

}
