/*
 * Retrofit interface with two GET endpoints: posts by type, filtered by term, page, page size,
 * frontpage, status and types, and the fixed contents. Both return RxJava Singles through the call
 * adapter that ApiClient registers.
 */
package de.calbezo.core.api;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import de.calbezo.core.api.lists.DealList;
import de.calbezo.core.api.model.FixedContent;

public interface ApiService {
	@GET("/posts/{type}")
	Single<DealList> fetchPosts(
		@Path("type") String type,
		@Query("term") String terms,
		@Query("page") int page,
		@Query("per_page") int perPage,
		@Query("frontpage") int isMain,
		@Query("status") String status,
		@Query("types") String types
	);

	@GET("/contents/fixed")
	Single<FixedContent> fetchFixedContents();
}
