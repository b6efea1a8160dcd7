/*
 * A concrete ArrayList of MyBonusDeal that adds no behavior of its own.
 */
package de.calbezo.core.api.types;

import de.calbezo.core.api.model.MyBonusDeal;

import java.util.ArrayList;

public class MyBonusDealList extends ArrayList<MyBonusDeal> {
}
