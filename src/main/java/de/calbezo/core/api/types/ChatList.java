/*
 * A concrete ArrayList of ChatMessage that adds no behavior of its own.
 */
package de.calbezo.core.api.types;

import de.calbezo.core.api.model.ChatMessage;

import java.util.ArrayList;

public class ChatList extends ArrayList<ChatMessage> {
}
