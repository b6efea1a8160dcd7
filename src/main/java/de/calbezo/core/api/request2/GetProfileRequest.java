package de.calbezo.core.api.request2;

import de.calbezo.core.api.dao.UserSession;

import retrofit.client.Response;

/**
 * Robospice request to load a user profile
 */
public class GetProfileRequest extends MainApiRequest<Response> {
	private final long userId;

	/**
	 * Initializes a new request.
	 */
	public GetProfileRequest() {
		this(UserSession.getUserId());
	}

	/**
	 * Initializes a new request.
	 *
	 * @param userId the user to load
	 */
	public GetProfileRequest(long userId) {
		super(Response.class, null);
		this.userId = userId;
	}

	@Override
	public Response loadDataFromNetwork() {
		return getService().getProfile(userId, getAuthToken());
	}
}
