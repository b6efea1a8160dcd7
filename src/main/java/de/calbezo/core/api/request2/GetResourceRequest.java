package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.DataApiService;

import retrofit.client.Response;

/**
 * Robospice request to fetch a resource
 */
public class GetResourceRequest extends RetrofitSpiceRequest<Response, DataApiService> {

	private final String resourcePath;

	/**
	 * Initializes a new request.
	 *
	 * @param resourcePath the path of the resource to fetch
	 */
	public GetResourceRequest(String resourcePath) {
		super(Response.class, DataApiService.class);
		this.resourcePath = resourcePath;
	}

	@Override
	public Response loadDataFromNetwork() {
		return getService().getResource(resourcePath);
	}
}
