/*
 * Represents a user comment on a post as read from JSON, with author details that come either from
 * an embedded User or from flat author fields, and extra data under meta_fields. Getters prefer
 * the embedded user when present and fall back to the flat fields otherwise; post-related getters
 * read from the embedded Deal. Missing meta yields defaults: source "1", no images and not a
 * helpful answer.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

import de.calbezo.core.api.AppVariant;

import java.io.Serializable;
import java.util.List;

public class Comment extends Entity {
    private static final long serialVersionUID = 2L;
    @SerializedName("content")
    private String content;
    @SerializedName("author_id")
    private long authorId;
    @SerializedName("author")
    private String author;
    @SerializedName("author_avatar")
    private String authorAvatar;
    @SerializedName("status")
    private String status;
    @SerializedName("post")
    private Deal post;
    @SerializedName("user")
    private User user;
    @SerializedName("meta_fields")
    private CommentMeta meta;

    public String getContent() {
        return content;
    }

    public long getPostId() {
        // The post id comes from Entity's id accessor; 0 means no post is embedded.
        return post != null ? post.getTimestamp() : 0;
    }

    public long getUserId() {
        return user != null ? user.getTimestamp() : authorId;
    }

    public String getAuthorName() {
        // A user without a display name still falls back to the flat author field.
        String authorName = user != null && user.getDisplayName() != null ? user.getDisplayName() : author;
        // Under MONSTER_DEALZ the first whitespace followed by bracketed text is removed, e.g.
        // "Name [Team] x" becomes "Name x".
        return AppVariant.is(AppVariant.MONSTER_DEALZ) ? authorName.replaceFirst("\\s\\[.+?]", "") : authorName;
    }

    public String getAuthorAvatar() {
        return user != null && user.getAvatar() != null ? user.getAvatar() : authorAvatar;
    }

    public User getUser() {
        return user;
    }

    public String getPostStatus() {
        // Returns the embedded post's title.
        return post != null ? post.getTitle() : null;
    }

    public String getMetaType() {
        return meta != null ? meta.source : "1";
    }

    public List<Image> getCommentImages() {
        return meta != null ? meta.commentImages : null;
    }

    public boolean isHelpfulAnswer() {
        return meta != null && meta.helpfulAnswer;
    }

    public static class CommentMeta implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("source")
        private String source;
        @SerializedName("device_os")
        private String deviceOs;
        @SerializedName("tmx_helpful_answer")
        private boolean helpfulAnswer;
        @SerializedName("comment_images")
        private List<Image> commentImages;
    }

    public static class Image implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("thumbnail")
        private String thumbnail;
        @SerializedName("full")
        private String full;

        public String getThumbnail() {
            return thumbnail;
        }

        public String getFull() {
            return full;
        }
    }
}
