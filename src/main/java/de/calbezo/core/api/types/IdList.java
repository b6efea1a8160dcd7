/*
 * A concrete ArrayList of Long ids that adds no behavior of its own.
 */
package de.calbezo.core.api.types;

import java.util.ArrayList;

public class IdList extends ArrayList<Long> {
}
