package de.calbezo.app.community.chat.model;

/**
 * Payload of the "unauthorized" socket event: {"message": ..., "code": ...}.
 */
public class UnauthorizedEvent {

    private String message;
    private String code;

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }
}
