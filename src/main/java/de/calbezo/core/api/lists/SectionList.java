/*
 * A named ArrayList of Category that adds no behaviour of its own.
 */
package de.calbezo.core.api.lists;

import de.calbezo.core.api.model.Category;

import java.util.ArrayList;

public class SectionList extends ArrayList<Category> {
}
