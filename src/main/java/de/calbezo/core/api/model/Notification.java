/*
 * Holds one notification read from JSON by Gson, with a message, image URL, level and expiry date,
 * and labels it by id and message.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Notification extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName(value = "message")
    private String message;

    @SerializedName(value = "image")
    private String imageUrl;

    @SerializedName(value = "level")
    private String level;

    @SerializedName(value = "expires_at")
    private Date expiresAt;

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLevel() {
        return level;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    @Override
    public String toString() {
        // A message over 50 characters is cut to its first 50; a null message prints as "null".
        return getEntityId() + " - " + (getMessage() != null && getMessage().length() > 50 ? getMessage().substring(0, 50) : getMessage());
    }
}
