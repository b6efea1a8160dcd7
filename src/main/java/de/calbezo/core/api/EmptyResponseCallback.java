/*
 * Request listener whose success callback discards the response and does nothing.
 */
package de.calbezo.core.api;

import retrofit.client.Response;

public class EmptyResponseCallback extends ApiRequestListener<Response> {
	@Override
	public void onSuccess(Response resp) {
	}
}
