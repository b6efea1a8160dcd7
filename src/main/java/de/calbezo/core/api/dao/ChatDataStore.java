/*
 * Keeps the newest-first list of chat events that ChatManager persists and merges server results
 * into, capped after each merge. addMessages skips incoming events whose timestamp is already
 * stored and prepends the rest. deleteMessages drops stored events by timestamp and prunes the
 * caller's pending list too. Both methods lock on the store.
 */
package de.calbezo.core.api.dao;

import de.calbezo.core.api.model.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatDataStore implements Serializable {

    private static final long serialVersionUID = 2;

    private static final int MAX_ITEMS = 200;

    private final List<ActivityEvent> messages = new ArrayList<ActivityEvent>();

    /**
     * Returns the live list, not a copy.
     */
    public List<ActivityEvent> getMessages() {
        return messages;
    }

    public int addMessages(List<ActivityEvent> newMessages) {
        synchronized (this) {
            if (newMessages == null) {
                return 0;
            }

            final Map<Long, Boolean> timestampMap = new HashMap<Long, Boolean>();
            for (ActivityEvent message : getMessages()) {
                if (message != null) {
                    timestampMap.put(message.getTimestamp(), true);
                }
            }

            for (Iterator<ActivityEvent> iterator = newMessages.iterator(); iterator.hasNext(); ) {
                ActivityEvent message = iterator.next();
                if (timestampMap.containsKey(message.getTimestamp())) {
                    // Removal edits the caller's list, so afterwards it holds exactly the events
                    // that were added.
                    iterator.remove();
                }
            }

            // Prepending keeps the newest first: stored [30, 20] plus incoming [50, 40, 30]
            // becomes [50, 40, 30, 20] and returns 2.
            getMessages().addAll(0, newMessages);
            DealRepository.truncateList(getMessages(), MAX_ITEMS);
            return newMessages.size();
        }
    }

    /**
     * Returns how many stored events were removed; null ids return 0 and change nothing.
     */
    public int deleteMessages(long[] deletedMessages, List<ActivityEvent> newMessages) {
        synchronized (this) {
            if (deletedMessages == null) {
                return 0;
            }
            int count = 0;
            final Map<Long, Boolean> timestampMap = new HashMap<Long, Boolean>();
            for (long deletedMessage : deletedMessages) {
                timestampMap.put(deletedMessage, true);
            }

            for (Iterator<ActivityEvent> iterator = getMessages().iterator(); iterator.hasNext(); ) {
                ActivityEvent message = iterator.next();
                if (timestampMap.containsKey(message.getTimestamp())) {
                    iterator.remove();
                    count++;
                }
            }

            if (newMessages != null) {
                for (Iterator<ActivityEvent> iterator = newMessages.iterator(); iterator.hasNext(); ) {
                    ActivityEvent message = iterator.next();
                    // Dropping deleted timestamps from the pending list keeps a later addMessages
                    // from bringing those events back.
                    if (message == null || timestampMap.containsKey(message.getTimestamp())) {
                        iterator.remove();
                    }
                }
            }
            return count;
        }
    }

}
