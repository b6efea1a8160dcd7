/*
 * Orders fixed-content posts by ascending position and breaks ties by ascending priority; the raw
 * compare casts both arguments, so only FixedContentPost instances can be sorted with it.
 */
package de.calbezo.core.api.feed;

import de.calbezo.core.api.model.FixedContentPost;

import java.util.Comparator;

public class OrderComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareOrder((FixedContentPost) o1, (FixedContentPost) o2);
    }

    public int compareOrder(FixedContentPost ad1, FixedContentPost ad2) {
        int position = ad1.getPosition().compareTo(ad2.getPosition());
        if (position == 0) {
            return ad1.getPriority().compareTo(ad2.getPriority());
        }
        return position;
    }
}
