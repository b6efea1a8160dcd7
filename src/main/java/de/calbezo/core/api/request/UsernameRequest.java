/*
 * Request body holding only a username, without a session id.
 */
package de.calbezo.core.api.request;

import com.google.gson.annotations.SerializedName;

public class UsernameRequest {
    @SerializedName("username")
    private final String username;

    public UsernameRequest(String username) {
        this.username = username;
    }
}
