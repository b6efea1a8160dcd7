package de.calbezo.core.api;

import a.b.k;
import c.c.f;
import c.c.s;
import c.c.t;

import de.calbezo.core.api.lists.DealList;
import de.calbezo.core.api.model.FixedContent;

public interface ApiService {
	/**
	 * Terms and types are comma-joined strings built by ApiClient.fetchPosts.
	 */
	@f(a = "/posts/{type}")
	k<DealList> fetchPosts(
		@s(a = "type") String type,
		@t(a = "term") String terms,
		@t(a = "page") int page,
		@t(a = "per_page") int perPage,
		@t(a = "frontpage") int isMain,
		@t(a = "status") String status,
		@t(a = "types") String types
	);

	@f(a = "/contents/fixed")
	k<FixedContent> fetchFixedContents();
}
