package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.lists.EntryList;

/**
 * Robospice request to get notifications
 */
public class GetNotificationsRequest extends RetrofitSpiceRequest<EntryList, MainApiService> {
	private final int userId;

	/**
	 * Initializes a new request.
	 *
	 * @param userId The id of the user to load notifications for
	 */
	public GetNotificationsRequest(int userId) {
		super(EntryList.class, MainApiService.class);
		this.userId = userId;
	}

	@Override
	public EntryList loadDataFromNetwork() {
		return getService().getNotifications(String.valueOf(userId), "android");
	}
}
