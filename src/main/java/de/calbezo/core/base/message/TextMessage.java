package de.calbezo.core.base.message;

public class TextMessage {
    private final int resId;
    private final String text;

    public TextMessage(int resId, String text) {
        this.resId = resId;
        this.text = text;
    }

    public int getResId() {
        return resId;
    }

    public String getText() {
        return text;
    }
}
