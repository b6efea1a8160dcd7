/*
 * Session-bound request body naming a single favorite by id under favorite_id.
 */
package de.calbezo.core.api.request;

import com.google.gson.annotations.SerializedName;

public class FavoriteRequest extends SessionRequest {
    @SerializedName("favorite_id")
    private final long favoriteId;

    public FavoriteRequest(long favoriteId) {
        this.favoriteId = favoriteId;
    }
}
