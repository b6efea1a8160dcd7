package de.calbezo.core.api.request2;

import de.calbezo.core.api.response.StatusResponse;
import de.calbezo.core.base.AppInfo;

/**
 * Robospice request to track a mCom installation (by type)
 */
public class TrackMcomInstallationRequest extends TrackingRequest {
	/**
	 * Initializes a new request.
	 *
	 * @param trackingType a custom tracking id
	 */
	public TrackMcomInstallationRequest(int trackingType) {
		super(trackingType);
	}

	@Override
	public StatusResponse loadDataFromNetwork() {
		return getService().trackMcomInstallation(AppInfo.getAndroidId(), getTrackingType());
	}
}
