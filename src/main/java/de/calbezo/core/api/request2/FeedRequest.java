/*
 * Requests the user feed. It reuses the parent's paging, status and category handling and adds the
 * user id, a mine-only flag and a comma-joined category filter.
 */
package de.calbezo.core.api.request2;

import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.lists.DealList;

import java.util.List;

public class FeedRequest extends PostListRequest {

    /**
     * Read from UserSession when the request is built, so a later login does not change it.
     */
    private final long userId = UserSession.getUserId();
    private final String categoryFilter;
    private final int onlyMine;

    @Override
    public DealList loadDataFromNetwork() {
        return fetchPosts();
    }

    public FeedRequest(int offset, int limit, boolean publishOnly, boolean onlyMine, List<String> categories, List<String> categoryFilter) {
        super(offset, limit, publishOnly, categories);
        this.onlyMine = onlyMine ? 1 : 0;
        // A null or empty filter list sends null instead of an empty string.
        this.categoryFilter = categoryFilter != null && !categoryFilter.isEmpty() ? join(categoryFilter, ',') : null;
    }

    @Override
    public DealList fetchPosts() {
        return getService().getFeed(userId, onlyMine, categories, categoryFilter, offset, limit, status);
    }

}
