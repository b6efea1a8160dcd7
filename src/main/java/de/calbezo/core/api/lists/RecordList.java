/*
 * A named ArrayList of BonusOffer that adds no behaviour of its own.
 */
package de.calbezo.core.api.lists;

import de.calbezo.core.api.model.BonusOffer;

import java.util.ArrayList;

public class RecordList extends ArrayList<BonusOffer> {
}
