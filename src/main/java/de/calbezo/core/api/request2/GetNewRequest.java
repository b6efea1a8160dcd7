package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.ChatApiService;
import de.calbezo.core.api.lists.ItemGroupList;

/**
 * Robospice request to load new entries from the chat API
 */
public class GetNewRequest extends RetrofitSpiceRequest<ItemGroupList, ChatApiService> {
	private final long newId;

	/**
	 * Initializes a new request.
	 *
	 * @param dealId the id passed to the chat API
	 */
	public GetNewRequest(long dealId) {
		super(ItemGroupList.class, ChatApiService.class);
		this.newId = dealId;
	}

	@Override
	public ItemGroupList loadDataFromNetwork() {
		return getService().getNew("1", "YOUR_CHAT_API_KEY", newId);
	}
}
