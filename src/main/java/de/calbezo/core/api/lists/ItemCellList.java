/*
 * A named ArrayList of Banner that adds no behaviour of its own.
 */
package de.calbezo.core.api.lists;

import de.calbezo.core.api.model.Banner;

import java.util.ArrayList;

public class ItemCellList extends ArrayList<Banner> {
}
