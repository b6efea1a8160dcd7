/*
 * Request body for login holding a username and password; it does not extend SessionRequest, so it
 * carries no session id.
 */
package de.calbezo.core.api.request;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    @SerializedName("username")
    private final String username;
    @SerializedName("password")
    private final String password;

    public LoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
