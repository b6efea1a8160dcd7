/*
 * Gson mapping of a login reply, read by UserSession.login.
 */
package de.calbezo.core.api.response;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    /**
     * The session token arrives in the JSON "id" field.
     */
    @SerializedName("id")
    private String token;

    @SerializedName("user")
    private User user;

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

}
