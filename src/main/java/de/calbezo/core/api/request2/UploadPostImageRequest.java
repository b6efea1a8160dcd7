package de.calbezo.core.api.request2;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

import retrofit.client.Response;

/**
 * Robospice request to upload a new post image
 */
public class UploadPostImageRequest extends ImageUploadRequest {
	private final long postId;

	/**
	 * Initializes a new request.
	 *
	 * @param postId        The id of the post to attach the image
	 * @param localFilePath The image file to be uploaded
	 * @param context       The current context
	 */
	public UploadPostImageRequest(long postId, String type, Uri localFilePath, Context context) {
		super("thumbnail", type, localFilePath, context);
		this.postId = postId;
	}

	@Override
	protected Response sendUpload(Map<String, Object> params) {
		return getService().uploadPostImage(postId, params);
	}
}
