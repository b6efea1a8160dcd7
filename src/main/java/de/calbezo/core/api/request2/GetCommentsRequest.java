package de.calbezo.core.api.request2;

import de.calbezo.core.api.lists.ItemRowList;

/**
 * Request to fetch a page of comments
 */
public class GetCommentsRequest extends CommentsRequest {

	/**
	 * Initializes a new request.
	 *
	 * @param pageIndex  The page number of the entry
	 * @param pageLength The number of comments per page
	 */
	public GetCommentsRequest(int pageIndex, int pageLength) {
		super(0, pageIndex, pageLength, false);
	}

	@Override
	public ItemRowList loadDataFromNetwork() {
		return getService().getComments(page, perPage);
	}
}
