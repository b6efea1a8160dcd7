/*
 * Gson mapping of a user; UserSession.login stores its id, display name, email and avatar.
 */
package de.calbezo.core.api.response;

import com.google.gson.annotations.SerializedName;

public class User {

    /**
     * Boxed, so it is null when the JSON has no id.
     */
    @SerializedName("id")
    private Long id;

    @SerializedName("email")
    private String email;

    @SerializedName("display_name")
    private String displayName;

    @SerializedName("avatar")
    private String avatar;

    public Long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatar() {
        return avatar;
    }

}
