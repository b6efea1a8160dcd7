package de.calbezo.app.community.chat.model;

public class DeletedMessageEvent {

    private long messageId;

    public long getMessageId() {
        return messageId;
    }
}
