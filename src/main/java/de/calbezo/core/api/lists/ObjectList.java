/*
 * A named ArrayList of Object that adds no behaviour of its own.
 */
package de.calbezo.core.api.lists;

import java.util.ArrayList;

public class ObjectList extends ArrayList<Object> {
}
