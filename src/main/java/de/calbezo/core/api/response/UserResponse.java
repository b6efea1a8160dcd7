package de.calbezo.core.api.response;

/**
 * This class holds user data that is sent back and forth
 * between the client and the server.
 */

public class UserResponse {

    /**
     * Gson sets these fields by reflection from the named JSON keys; nothing else in this class
     * writes them.
     */
    @com.google.gson.annotations.SerializedName("avatar")
    private String avatar;

    @com.google.gson.annotations.SerializedName("email")
    private String email;

    /**
     * Long, so a response without "id" leaves this null rather than 0.
     */
    @com.google.gson.annotations.SerializedName("id")
    private Long userId;      //user id

    @com.google.gson.annotations.SerializedName("display_name")
    private String displayName;

    public String getAvatar() {
        return avatar;
    }
    public String getEmail() {
        return email;
    }
    public Long getUserId() {
        return userId;
    }
    public String getDisplayName() {
        return displayName;
    }
}
