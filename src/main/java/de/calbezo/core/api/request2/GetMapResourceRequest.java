package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MapsApiService;

import retrofit.client.Response;

/**
 * Robospice request to fetch a map resource
 */
public class GetMapResourceRequest extends RetrofitSpiceRequest<Response, MapsApiService> {

	private final String resourcePath;

	/**
	 * Initializes a new request.
	 *
	 * @param resourcePath the path of the resource to fetch
	 */
	public GetMapResourceRequest(String resourcePath) {
		super(Response.class, MapsApiService.class);
		this.resourcePath = resourcePath;
	}

	@Override
	public Response loadDataFromNetwork() {
		return getService().getResource(resourcePath);
	}
}
