package de.calbezo.core.api.request2;

import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.request.SessionRequest;

import retrofit.client.Response;

/**
 * Robospice request to remove a favorite entry
 */
public class RemoveFavoriteRequest extends MainApiRequest<Response> {
	private final long favoriteId;

	/**
	 * Initializes a new request.
	 *
	 * @param favoriteId The favorite entity id
	 */
	public RemoveFavoriteRequest(long favoriteId) {
		super(Response.class, new SessionRequest());
		this.favoriteId = favoriteId;
	}

	@Override
	public Response loadDataFromNetwork() {
		return getService().removeFavorite(favoriteId, UserSession.getUserId(), getAuthToken());
	}
}
