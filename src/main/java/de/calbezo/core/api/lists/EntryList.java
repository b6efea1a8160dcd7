/*
 * A named ArrayList of AppMessage that adds no behaviour of its own.
 */
package de.calbezo.core.api.lists;

import de.calbezo.core.api.model.AppMessage;

import java.util.ArrayList;

public class EntryList extends ArrayList<AppMessage> {
}
