/*
 * Session-bound request body for creating a post with a title, content, type, meta fields and
 * category ids. The lists are stored as passed, so changes the caller makes to them before
 * serialization show up in the body.
 */
package de.calbezo.core.api.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostRequest extends SessionRequest {
    @SerializedName("title")
    private final String title;
    @SerializedName("content")
    private final String content;
    @SerializedName("type")
    private final String type;
    @SerializedName("meta_fields")
    private final List<MediaItem> metaFields;
    @SerializedName("categories")
    private final List<Long> categories;

    public PostRequest(
            final String title,
            final String content,
            final String type,
            final List<MediaItem> metaFields,
            final List<Long> categories) {
        this.title = title;
        this.content = content;
        this.type = type;
        this.metaFields = metaFields;
        this.categories = categories;
    }
}
