package de.calbezo.core.api.request2;

import de.calbezo.core.api.lists.DealList;

import java.util.List;

/**
 * Request to fetch multiple posts with specific ids
 */
public class GetPostsRequest extends PostListRequest {
	private final String postIds;

	/**
	 * Initializes a new request.
	 *
	 * @param offset The offset in the fetched list
	 * @param limit  The number of posts to load
	 * @param ids    The ids of the posts to load
	 */
	public GetPostsRequest(int offset, int limit, List<Long> ids, List<String> failureCategories) {
		super(offset, limit, false, failureCategories);
		this.postIds = join(ids, ',');
	}

	@Override
	public DealList loadDataFromNetwork() {
		return getService().getPosts((postIds), categories, offset, limit);
	}
}
