package de.calbezo.core.base.event;

import de.calbezo.core.base.message.TextMessage;

public class StringEvent extends TextMessage {
    public StringEvent(int resId) {
        super(resId, null);
    }
}
