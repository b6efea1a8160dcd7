/*
 * Wraps a single URL read from a JSON url key.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

public class LinkHolder {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
