package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.ChatApiService;

/**
 * Robospice request to load the ids of deleted entries from the chat API
 */
public class GetDeletedRequest extends RetrofitSpiceRequest<long[], ChatApiService> {
	private final long userId;

	/**
	 * Initializes a new request.
	 *
	 * @param userId The id passed to the chat API
	 */
	public GetDeletedRequest(long userId) {
		super(long[].class, ChatApiService.class);
		this.userId = userId;
	}

	@Override
	public long[] loadDataFromNetwork() {
		return getService().getDeleted("1", "YOUR_CHAT_API_KEY", userId);
	}
}
