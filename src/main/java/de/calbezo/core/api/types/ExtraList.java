package de.calbezo.core.api.types;

import de.calbezo.core.api.model.Extra;

import java.util.ArrayList;

public class ExtraList extends ArrayList<Extra> {
}
