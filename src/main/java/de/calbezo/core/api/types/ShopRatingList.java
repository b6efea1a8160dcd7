/*
 * A list whose elements are plain Objects, so readers must cast each element themselves.
 */
package de.calbezo.core.api.types;

import java.util.ArrayList;

public class ShopRatingList extends ArrayList<Object> {
}
