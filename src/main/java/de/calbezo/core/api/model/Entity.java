/*
 * Base for server entities, serialized with an id and a creation date, whose id is exposed through
 * the Timestamped interface's getTimestamp, so callers read ids through that method. Subclasses
 * may override the id accessors to keep the id in a field of their own.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

import de.calbezo.core.base.Timestamped;

import java.io.Serializable;
import java.util.Date;

public class Entity implements Timestamped, Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("id")
    private long id;
    @SerializedName("created_at")
    private Date createdAt;

    @Override
    public long getTimestamp() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
