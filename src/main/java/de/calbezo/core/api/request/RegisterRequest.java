/*
 * Request body for sign-up with username, email and password; it does not extend SessionRequest,
 * so no session id is sent.
 */
package de.calbezo.core.api.request;

import com.google.gson.annotations.SerializedName;

public class RegisterRequest {
    @SerializedName("username")
    private final String username;
    @SerializedName("email")
    private final String email;
    @SerializedName("password")
    private final String password;

    public RegisterRequest(String username, String email, String password) {
        this.username = username;
        this.email = email;
        this.password = password;
    }
}
