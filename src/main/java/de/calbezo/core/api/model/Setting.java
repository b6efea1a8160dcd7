/*
 * Pairs a setting type and value with an enabled flag; type and value are fixed at construction,
 * while the flag can be switched with setEnabled.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

public class Setting {

    @SerializedName("type")
    private final String type;

    @SerializedName("value")
    private final String value;

    /**
     * The only mutable field, serialized under "enabled".
     */
    @SerializedName("enabled")
    private boolean enabled;

    public Setting(String type, String value, boolean enabled) {
        this.type = type;
        this.value = value;
        this.enabled = enabled;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
