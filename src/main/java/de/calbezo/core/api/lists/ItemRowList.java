/*
 * A Comment list whose total count never falls below its size: a total of 40 with 12 loaded
 * reports 40, and an unset total with 12 loaded reports 12.
 */
package de.calbezo.core.api.lists;

import de.calbezo.core.api.model.Comment;

import java.util.ArrayList;

public class ItemRowList extends ArrayList<Comment> {
    private int totalCount;

    public int getTotalCount() {
        return Math.max(totalCount, size());
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
