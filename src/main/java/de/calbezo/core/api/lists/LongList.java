/*
 * A named ArrayList of Long that adds no behaviour of its own.
 */
package de.calbezo.core.api.lists;

import java.util.ArrayList;

public class LongList extends ArrayList<Long> {
}
