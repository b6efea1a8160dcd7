package de.calbezo.core.api.request2;

import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.request.FavoriteRequest;

import retrofit.client.Response;

/**
 * Request to add a favorite
 */
public class AddFavoriteRequest extends MainApiRequest<Response> {

	/**
	 * Initializes a new request.
	 *
	 * @param favoriteEntityId the entity id of the favorite to add
	 */
	public AddFavoriteRequest(long favoriteEntityId) {
		super(Response.class, new FavoriteRequest(favoriteEntityId));
	}

	@Override
	public Response loadDataFromNetwork() {
		return getService().addFavorite(UserSession.getUserId(), getParams());
	}
}
