package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.PushApiService;
import de.calbezo.core.api.model.KeyValueEvent;

import retrofit.client.Response;

/**
 * Request to track an event
 */
public class CreateEventRequest extends RetrofitSpiceRequest<Response, PushApiService> {
	private final String eventName;
	private final KeyValueEvent event;

	/**
	 * Initializes a new request.
	 *
	 * @param eventName the event name to be created
	 * @param key       the key/label for the event
	 * @param value     the event value
	 */
	public CreateEventRequest(String eventName, String key, String value) {
		super(Response.class, PushApiService.class);
		this.eventName = eventName;
		this.event = new KeyValueEvent(key, value);
	}

	@Override
	public Response loadDataFromNetwork() {
		return getService().createEvent(eventName, event);
	}
}
