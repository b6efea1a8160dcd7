/*
 * Builds the JSON body for posting a comment: the author's name, email and text plus meta fields
 * that tag the comment's source by app variant. The session id is set separately through
 * SessionRequest.
 */
package de.calbezo.core.api.request;

import com.google.gson.annotations.SerializedName;

import de.calbezo.core.api.AppVariant;

import java.util.ArrayList;
import java.util.List;

public class CommentRequest extends SessionRequest {
    @SerializedName("username")
    private final String username;
    @SerializedName("email")
    private final String email;
    @SerializedName("content")
    private final String content;
    @SerializedName("meta_fields")
    private final List<MediaItem> metaFields;

    public CommentRequest(final String username, final String email, final String content) {
        this.username = username;
        this.email = email;
        this.content = content;
        this.metaFields = new ArrayList<>();
        // MY_TOP_DEALS sends source "0" and every other variant sends "android-app"; MONSTER_DEALZ
        // additionally sends device_os as Android.
        this.metaFields.add(new MediaItem("source",
                AppVariant.is(AppVariant.MY_TOP_DEALS) ? "0" : "android-app"));
        if (AppVariant.is(AppVariant.MONSTER_DEALZ)) {
            this.metaFields.add(new MediaItem("device_os", "Android"));
        }
    }
}
