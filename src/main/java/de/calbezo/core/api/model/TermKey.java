/*
 * Identifies a term by id plus type so it can serve as a hash key; equality and hashing use both
 * values.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

public class TermKey {

    @SerializedName("term_id")
    private final long termId;

    @SerializedName("type")
    private final String type;

    public TermKey(long termId, String type) {
        this.termId = termId;
        this.type = type;
    }

    public long getTermId() {
        return termId;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        TermKey termKey = (TermKey) obj;

        return getTermId() == termKey.getTermId()
                && getType().equals(termKey.getType());
    }

    @Override
    public int hashCode() {
        // Folds the long id into an int the same way Long.hashCode does, then combines it with the
        // type's hash using factor 31; type must be non-null here and in equals.
        return (int) (getTermId() ^ (getTermId() >>> 32)) * 31 + getType().hashCode();
    }
}
