/*
 * Wraps the list of fixed posts that Gson reads from the "post" key.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FixedContent {

    /**
     * Starts as an empty list, so getPosts and toString have a list when Gson builds the object
     * through its no-argument constructor and the key is absent.
     */
    @Expose
    @SerializedName("post")
    private List<FixedContentPost> posts = new ArrayList<>();

    public List<FixedContentPost> getPosts() {
        return posts;
    }

    @Override
    public String toString() {
        return "FixedContent{" +
                "post (" + posts.size() + ")= " + posts +
                '}';
    }
}
