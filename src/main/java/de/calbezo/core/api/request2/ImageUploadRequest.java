/*
 * Base for multipart image uploads to FileApiService. The constructor fills a parameter map with
 * the transaction id and an image part: local paths become TypedFiles, and web URLs are kept as
 * Uris. loadDataFromNetwork downloads a URL image into a temporary file, hands the map to the
 * subclass's sendUpload, then deletes that file and releases the context. getTransactionId reads
 * the resulting id back from the response headers.
 */
package de.calbezo.core.api.request2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Patterns;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.FileApiService;
import de.calbezo.core.base.ImageProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Generic Robospice request to upload an image
 */
abstract class ImageUploadRequest extends RetrofitSpiceRequest<Response, FileApiService> {
	private final Map<String, Object> params = new HashMap<>();
	private final boolean isPng;
	private final String partName;
	private Context context; // released once the upload is done

	/**
	 * Initializes a new request.
	 *
	 * @param partName      The name of the multipart part
	 * @param localFilePath The path of the file to use
	 */
	ImageUploadRequest(String partName, String type, Uri localFilePath, Context context) {
		super(Response.class, FileApiService.class);
		// The MIME type is chosen only by the path suffix: ".../a.png" gives image/png, and
		// anything else, such as .jpeg or .gif, is sent as image/jpg.
		isPng = localFilePath.toString().endsWith("png");
		this.partName = partName;
		this.context = context;
		params.put("transaction_id", type);
		params.put(partName, (!Patterns.WEB_URL.matcher(localFilePath.toString()).matches()) ?
				new TypedFile(isPng ? "image/png" : "image/jpg", new File(localFilePath.getPath())) : localFilePath);
	}

	/**
	 * Subclasses choose the endpoint and target id; params already holds the transaction id and
	 * the image part.
	 */
	abstract protected Response sendUpload(Map<String, Object> params);

	@Override
	public final Response loadDataFromNetwork() throws IOException {
		try {
			File thumbFile = null;
			// A Uri value marks a web URL. It is replaced in the map with a TypedFile, so
			// sendUpload always receives files.
			if (params.get(partName) instanceof Uri) {
				// remote images are downloaded and stored as a temporary file first
				String filePath = params.get(partName).toString();
				Bitmap image = ImageProvider.loadThumbnail(filePath);
				if (image == null) {
					throw new IOException("Image " + filePath + " could not be loaded");
				}
				thumbFile = ImageProvider.saveBitmap(image, getClass().getSimpleName() + "_" + partName + (isPng ? ".png" : ".jpg"), isPng, context);
				params.put(partName, new TypedFile((isPng ? "image/png" : "image/jpg"), thumbFile));
			}
			Response response;
			try {
				response = sendUpload(params);
			} finally {
				if (thumbFile != null) {
					thumbFile.delete();
				}
			}
			context = null;
			return response;
		} catch (Exception e) {
			// The context is cleared on failure as well as on success, so the request does not
			// hold it after running.
			context = null;
			throw e;
		}
	}

	static public String getTransactionId(Response response) {
		String resultId = null;
		// Header names are matched case-insensitively. If the header repeats, the last value wins,
		// and the result is null when it is absent.
		for (Header header : response.getHeaders()) {
			if ("X-Api-Transaction-Id".equalsIgnoreCase(header.getName())) {
				resultId = header.getValue();
			}
		}
		return resultId;
	}
}
