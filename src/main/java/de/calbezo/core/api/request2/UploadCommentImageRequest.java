package de.calbezo.core.api.request2;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

import retrofit.client.Response;

/**
 * Robospice request to upload a comment image
 */
public class UploadCommentImageRequest extends ImageUploadRequest {
	private final long commentId;

	/**
	 * Initializes a new request.
	 *
	 * @param commentId     The id of the comment to receive the image
	 * @param localFilePath The path of the image file to upload
	 * @param context       The current context
	 */
	public UploadCommentImageRequest(long commentId, String type, Uri localFilePath, Context context) {
		super("image", type, localFilePath, context);
		this.commentId = commentId;
	}

	@Override
	protected Response sendUpload(Map<String, Object> params) {
		return getService().uploadCommentImage(commentId, params);
	}
}
