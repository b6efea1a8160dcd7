package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.DataApiService;

import retrofit.client.Response;

/**
 * Robospice request to fetch the category icon font
 */
public class GetFontRequest extends RetrofitSpiceRequest<Response, DataApiService> {

	/**
	 * Initializes a new request.
	 */
	public GetFontRequest() {
		super(Response.class, DataApiService.class);
	}

	@Override
	public Response loadDataFromNetwork() {
		return getService().getResource("fonts/icons/categories/fontello.ttf");
	}
}
