/*
 * Searches posts by text, reusing the parent's paging and status. Only query, offset, limit and
 * status reach the endpoint; categories, sort and filters are not sent.
 */
package de.calbezo.core.api.request2;

import de.calbezo.core.api.lists.DealList;

public class SearchPostsRequest extends PostListRequest {

    private final String query;

    @Override
    public DealList loadDataFromNetwork() {
        return fetchPosts();
    }

    public SearchPostsRequest(int offset, int limit, boolean publishOnly, String query) {
        super(offset, limit, publishOnly, null);
        this.query = query;
    }

    @Override
    public DealList fetchPosts() {
        return getService().searchPosts(query, offset, limit, status);
    }

}
