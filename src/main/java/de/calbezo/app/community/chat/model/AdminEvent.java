package de.calbezo.app.community.chat.model;

/**
 * Payload of the "admin" socket event, e.g. {"type": "delete", "data": {"messageId": 42}}.
 */
public class AdminEvent {

    private String type;
    private DeletedMessageEvent data;

    public String getType() {
        return type;
    }

    public DeletedMessageEvent getData() {
        return data;
    }
}
