/*
 * A concrete ArrayList of Notification that adds no behavior of its own.
 */
package de.calbezo.core.api.types;

import de.calbezo.core.api.model.Notification;

import java.util.ArrayList;

public class NotificationList extends ArrayList<Notification> {
}
