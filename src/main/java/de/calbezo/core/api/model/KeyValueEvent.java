/*
 * Carries an event name and a string value as a two-field JSON object; both are set once in the
 * constructor and have no getters.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Event containing key-value pair.
 */
public class KeyValueEvent {

    @SerializedName("event")
    private String event;

    @SerializedName("value")
    private String value;

    public KeyValueEvent(String event, String value) {
        this.event = event;
        this.value = value;
    }
}
