/*
 * Describes one fixed post, its placement by page, position and priority, and the Deal it shows,
 * all read by Gson.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FixedContentPost {

    /**
     * Boxed Integer fields stay null when their key is missing instead of defaulting to 0; the id
     * has no getter and is only printed by toString.
     */
    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("page")
    private Integer page;

    @Expose
    @SerializedName("position")
    private Integer position;

    @Expose
    @SerializedName("priority")
    private Integer priority;

    @Expose
    @SerializedName("content")
    private Deal content;

    public Integer getPage() {
        return page;
    }

    public Integer getPosition() {
        return position;
    }

    public Integer getPriority() {
        return priority;
    }

    public Deal getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "FixedContentPost{" +
                "id=" + id +
                ", page=" + page +
                ", position=" + position +
                ", priority=" + priority +
                ", content=" + content +
                '}';
    }
}
