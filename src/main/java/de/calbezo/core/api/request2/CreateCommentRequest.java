package de.calbezo.core.api.request2;

import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.request.CommentRequest;

import retrofit.client.Response;

/**
 * Robospice request to create a comment on a post
 */
public class CreateCommentRequest extends MainApiRequest<Response> {
	private final long postId;

	/**
	 * Initializes a new request.
	 */
	public CreateCommentRequest(long postId, String content) {
		super(Response.class, new CommentRequest(UserSession.getUsername(), UserSession.getEmail(), content));
		this.postId = postId;
	}

	@Override
	public Response loadDataFromNetwork() {
		return getService().createComment(postId, getParams());
	}
}
