package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.PushApiService;
import de.calbezo.core.api.model.Device;

/**
 * Robospice request for PushApiService getDevice
 */
public class GetDeviceRequest extends RetrofitSpiceRequest<Device, PushApiService> {
	private final String deviceId;

	/**
	 * Initializes a new request.
	 *
	 * @param deviceId the device to load
	 */
	public GetDeviceRequest(String deviceId) {
		super(Device.class, PushApiService.class);
		this.deviceId = deviceId;
	}

	@Override
	public Device loadDataFromNetwork() {
		return getService().getDevice((deviceId == null ? "INVALID" : deviceId));
	}
}
