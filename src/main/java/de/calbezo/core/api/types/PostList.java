/*
 * A concrete ArrayList of Post that can also be built directly from posts passed as arguments.
 */
package de.calbezo.core.api.types;

import de.calbezo.core.api.model.Post;

import java.util.ArrayList;
import java.util.Arrays;

public class PostList extends ArrayList<Post> {

    public PostList() {
    }

    public PostList(Post... posts) {
        addAll(Arrays.asList(posts));
    }
}
