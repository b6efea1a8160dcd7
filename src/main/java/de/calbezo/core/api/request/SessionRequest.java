/*
 * Base request body adding a session_id; it stays null until setSessionId is called.
 */
package de.calbezo.core.api.request;

import com.google.gson.annotations.SerializedName;

public class SessionRequest {
    @SerializedName("session_id")
    private String sessionId;

    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }
}
