/*
 * Session-bound request body carrying a list of favorite ids; the caller's list is stored as
 * given, not copied.
 */
package de.calbezo.core.api.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavoritesRequest extends SessionRequest {
    @SerializedName("favorites")
    private final List<Long> favorites;

    public FavoritesRequest(final List<Long> favorites) {
        this.favorites = favorites;
    }
}
