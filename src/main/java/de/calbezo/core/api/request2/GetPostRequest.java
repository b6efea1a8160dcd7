package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.model.Deal;

/**
 * robospice request to load one single post
 */
public class GetPostRequest extends RetrofitSpiceRequest<Deal, MainApiService> {
	private final String postId;

	/**
	 * Initializes a new request.
	 */
	public GetPostRequest(String postId) {
		super(Deal.class, MainApiService.class);
		this.postId = postId;
	}

	@Override
	public Deal loadDataFromNetwork() {
		return getService().getPost(postId);
	}
}
