/*
 * Creates a post through MainApiService. The title, content, type, media meta fields and category
 * ids are bundled into a PostRequest, and getParams writes the current session token into it just
 * before sending.
 */
package de.calbezo.core.api.request2;

import de.calbezo.core.api.request.MediaItem;
import de.calbezo.core.api.request.PostRequest;

import java.util.List;

import retrofit.client.Response;

/**
 * Robospice request for MainApiService createPost
 */
public class CreatePostRequest extends MainApiRequest<Response> {

	public CreatePostRequest(String postTitle, String postContent, String postType, List<MediaItem> metaFields, List<Long> categories) {
		super(Response.class, new PostRequest(postTitle, postContent, postType, metaFields, categories));
	}

	@Override
	public Response loadDataFromNetwork() {
		return getService().createPost(getParams());
	}
}
