/*
 * Loads the app configuration as an AppConfig2 from DataApiService with a parameterless call, so
 * every instance issues the same request.
 */
package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.DataApiService;
import de.calbezo.core.api.model.AppConfig2;

/**
 * Robospice request for App Config Settings
 */
public class GetMetaDataRequest extends RetrofitSpiceRequest<AppConfig2, DataApiService> {

	/**
	 * Initializes a new request.
	 */
	public GetMetaDataRequest() {
		super(AppConfig2.class, DataApiService.class);
	}

	@Override
	public AppConfig2 loadDataFromNetwork() {
		return getService().getMetaData();
	}
}
