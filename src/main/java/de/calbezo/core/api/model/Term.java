/*
 * Represents a term node by its id, with its category ids, child ids and optional parent id, as
 * read by Gson.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Term implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private long id;

    @SerializedName("categories")
    private List<Long> categories;

    @SerializedName("children")
    private List<Long> children;

    @SerializedName("parent")
    private Long parent;

    public long getId() {
        return id;
    }

    /**
     * A missing list yields a new empty list that is not stored, so additions to it are lost; a
     * present list is returned itself.
     */
    public List<Long> getCategories() {
        return categories == null ? new ArrayList<Long>(): categories;
    }

    public List<Long> getChildren() {
        return children == null ? new ArrayList<Long>() : children;
    }

    public boolean hasChildren() {
        return !getChildren().isEmpty();
    }

    /**
     * Null means the term has no parent, which is what hasParent checks.
     */
    public Long getParent() {
        return parent;
    }

    public boolean hasParent() {
        return getParent() != null;
    }
}
