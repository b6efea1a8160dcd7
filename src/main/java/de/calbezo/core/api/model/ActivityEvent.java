/*
 * Records one user action as an event for JSON: the constructor stamps it with the current time in
 * whole seconds, the session's user id, and a session type chosen from the running app variant,
 * and Gson maps each field to a short key. Its id lives in eventId, which the getTimestamp and
 * setId overrides use in place of Entity's id, and both equality and hashing key on that id.
 * getUserId hides the stored user id when the running variant does not match the event's session
 * type.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.UserSession;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ActivityEvent extends Entity {
    private static final long serialVersionUID = 2L;
    @SerializedName("i")
    private long eventId;
    @SerializedName("d")
    private long timestamp;
    @SerializedName("user_id")
    private long userId;
    @SerializedName("n")
    private String name;
    @SerializedName("m")
    private String message;
    @SerializedName("a")
    private String appId;
    @SerializedName("s")
    private int sessionType;

    public ActivityEvent() {
    }

    public ActivityEvent(final String name, final String message, final String appId) {
        this.eventId = 0;
        // Truncates to whole seconds: 90500 ms becomes 90, so getCreatedAt later yields 90000 ms.
        this.timestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        this.userId = UserSession.getUserId();
        this.name = name;
        this.message = message;
        this.appId = appId;
        // Variants other than these two leave sessionType at 0.
        switch (AppVariant.which()) {
            case DEAL_DOCTOR:
                this.sessionType = 2;
                break;
            case CHINA_GADGETS:
                this.sessionType = 5;
                break;
        }
    }

    @Override
    public long getTimestamp() {
        // Returns the event id, not a time; the creation time in seconds comes from
        // getTimestampSeconds.
        return eventId;
    }

    @Override
    public void setId(long id) {
        this.eventId = id;
    }

    @Override
    public Date getCreatedAt() {
        return new Date(TimeUnit.SECONDS.toMillis(timestamp));
    }

    public long getTimestampSeconds() {
        return timestamp;
    }

    public long getUserId() {
        // these variants only expose the user id for their own session type
        if ((AppVariant.is(AppVariant.DEAL_DOCTOR) && getSessionType() != 2) ||
                (AppVariant.is(AppVariant.CHINA_GADGETS) && getSessionType() != 5)) {
            // Example: under CHINA_GADGETS an event carrying session type 2 reports user 0, while
            // under a variant not named in the condition the stored id is returned.
            return 0;
        }
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public String getAppId() {
        return appId;
    }

    public int getSessionType() {
        return sessionType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ActivityEvent that = (ActivityEvent) o;
        return getTimestamp() == that.getTimestamp();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does, so equal ids hash alike, as
        // equals requires.
        return (int) (eventId ^ (eventId >>> 32));
    }
}
