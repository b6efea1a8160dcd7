/*
 * Fetches one page of comments for a post from MainApiService as an ItemRowList. The constructor
 * fixes the page, page size and sort key, and loadDataFromNetwork passes them through unchanged.
 */
package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.lists.ItemRowList;

/**
 * Robospice request to fetch the comments on a post
 */
public class CommentsRequest extends RetrofitSpiceRequest<ItemRowList, MainApiService> {
	/**
	 * Protected so subclasses can reuse the paging values with a different service call.
	 */
	protected final int page;
	protected final int perPage;
	protected final String order;
	protected final long postId;

	/**
	 * Initializes a new request.
	 */
	public CommentsRequest(long postId, int pageIndex, int pageLength, boolean sortAsc) {
		super(ItemRowList.class, MainApiService.class);
		this.postId = postId;
		this.page = pageIndex;
		this.perPage = pageLength;
		// sortAsc true sends "created_at" and false sends "-created_at".
		this.order = sortAsc ? "created_at" : "-created_at";
	}

	@Override
	public ItemRowList loadDataFromNetwork() {
		return getService().getComments(postId, page, perPage, order);
	}
}
