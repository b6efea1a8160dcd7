/*
 * Carries one server message with its image, level and expiry date as read by Gson, and prints it
 * in short form.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AppMessage extends Entity {

    private static final long serialVersionUID = 1L;

    @SerializedName("message")
    private String message;

    @SerializedName("image")
    private String image;

    @SerializedName("level")
    private String level;

    @SerializedName("expires_at")
    private Date expiresAt;

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }

    public String getLevel() {
        return level;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    /**
     * Shows getTimestamp() from Entity and at most the first 50 characters of the message; a null
     * message prints as "null".
     */
    @Override
    public String toString() {
        String content = getMessage();
        if (content != null && content.length() > 50) { // show 50 chars only
            content = content.substring(0,50);
        }
        return getTimestamp() + " - " + content;
    }
}
