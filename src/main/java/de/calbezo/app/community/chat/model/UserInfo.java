package de.calbezo.app.community.chat.model;

/**
 * Payload of the "login" and "guest_login" socket events.
 */
public class UserInfo {

    private long userId;
    private String username;

    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }
}
