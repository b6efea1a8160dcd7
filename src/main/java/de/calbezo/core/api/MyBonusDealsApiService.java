/*
 * Calls the bonus deals endpoint, with each call carrying an apikey and token query pair.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.lists.RecordList;
import de.calbezo.core.api.model.LinkHolder;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface MyBonusDealsApiService {

    /**
     * Constant for callers to pass as apikey.
     */
    public static final String publisherApiKey="YOUR_PUBLISHER_API_KEY";

    @GET(value = "/users/{publisher}/publisherbonusdeals")
    RecordList getBonusDeals(@Path(value = "publisher") String publisher, @Query(value = "apikey") String apikey, @Query(value = "token") String token);

    /**
     * Path values bind by name, so publisher and dealId may follow the duser query parameter in
     * the signature.
     */
    @GET(value = "/users/{publisher}/publisherbonusdeals/{dealId}/userlink")
    LinkHolder getCtaUrl(@Query(value = "duser") String user, @Path(value = "publisher") String publisher, @Path(value = "dealId") String dealId, @Query(value = "apikey") String apikey, @Query(value = "token") String token);

}
