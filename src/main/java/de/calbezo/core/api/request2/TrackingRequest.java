package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.TrackingApiService;
import de.calbezo.core.api.response.StatusResponse;

/**
 * Base class for tracking requests
 */
abstract class TrackingRequest extends RetrofitSpiceRequest<StatusResponse, TrackingApiService> {
	private final int trackingType;

	TrackingRequest(int trackingType) {
		super(StatusResponse.class, TrackingApiService.class);
		this.trackingType = trackingType;
	}

	/**
	 * Returns the tracking type
	 *
	 * @return custom tracking type
	 */
	protected final int getTrackingType() {
		return trackingType;
	}
}
