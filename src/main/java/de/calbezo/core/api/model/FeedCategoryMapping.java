/*
 * Holds one feed category node from JSON, with its id, category ids, child ids and optional parent
 * id, and its getters tolerate missing values.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class FeedCategoryMapping implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName(value = "id")
    private long mappingId;

    @SerializedName(value = "categories")
    private List<Long> categoryIds;

    @SerializedName(value = "children")
    private List<Long> childIds;

    /**
     * Boxed so an absent parent stays null, which hasParent tests.
     */
    @SerializedName(value = "parent")
    private Long parentId;

    public long getMappingId() {
        return mappingId;
    }

    public List<Long> getCategoryIds() {
        // A missing array gets a fresh empty list on each call, so adding to it stores nothing; a
        // present list is returned itself.
        return categoryIds != null ? categoryIds : new ArrayList<Long>();
    }

    public List<Long> getChildIds() {
        return childIds != null ? childIds : new ArrayList<Long>();
    }

    public boolean hasChildren() {
        return ! getChildIds().isEmpty();
    }

    public Long getParentId() {
        return parentId;
    }

    public boolean hasParent() {
        return getParentId() != null;
    }

}
