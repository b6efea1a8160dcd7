/*
 * Holds one immutable search keyword, mapped by Gson to the "keyword" key.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

public class SearchKeyword {

    @SerializedName("keyword")
    private final String keyword;

    public SearchKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
