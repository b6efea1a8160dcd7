/*
 * An ArrayList of Deal whose varargs constructor adds the given deals in order.
 */
package de.calbezo.core.api.lists;

import de.calbezo.core.api.model.Deal;

import java.util.ArrayList;
import java.util.Arrays;

public class DealList extends ArrayList<Deal> {
    public DealList() {
    }

    public DealList(Deal... deals) {
        addAll(Arrays.asList(deals));
    }
}
