package de.calbezo.core.api.request;

import com.google.gson.annotations.SerializedName;

public class MediaItem {
    @SerializedName("key")
    private final String key;
    @SerializedName("value")
    private final String value;

    public MediaItem(final String key, final String value) {
        this.key = key;
        this.value = value;
    }
}
