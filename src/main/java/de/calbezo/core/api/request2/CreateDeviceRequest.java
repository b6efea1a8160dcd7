package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.PushApiService;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.api.model.Device;

/**
 * Robospice request for PushApiService createDevice
 */
public class CreateDeviceRequest extends RetrofitSpiceRequest<Device, PushApiService> {
	private final Device device;

	/**
	 * Initializes a new request.
	 *
	 * @param device the device to be created
	 */
	public CreateDeviceRequest(Device device) {
		super(Device.class, PushApiService.class);
		this.device = device;
	}

	@Override
	public Device loadDataFromNetwork() {
		return getService().createDevice(CountryDao.getCurrentCountry().getPushAppId(), CountryDao.getCurrentCountry().getPushAppKey(), device);
	}
}
