package de.calbezo.core.api.request2;

import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.lists.LongList;
import de.calbezo.core.api.request.FavoritesRequest;

import java.util.List;

/**
 * Robospice request to sync a list of favorites
 */
public class SyncFavoritesRequest extends MainApiRequest<LongList> {

	/**
	 * Initializes a new request.
	 *
	 * @param favorites List of entity Ids of favorites to sync
	 */
	public SyncFavoritesRequest(List<Long> favorites) {
		super(LongList.class, new FavoritesRequest(favorites));
	}

	@Override
	public LongList loadDataFromNetwork() {
		return getService().syncFavorites(UserSession.getUserId(), getParams());
	}
}
