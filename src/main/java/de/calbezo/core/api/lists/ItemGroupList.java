/*
 * A named ArrayList of ActivityEvent that adds no behaviour of its own.
 */
package de.calbezo.core.api.lists;

import de.calbezo.core.api.model.ActivityEvent;

import java.util.ArrayList;

public class ItemGroupList extends ArrayList<ActivityEvent> {
}
