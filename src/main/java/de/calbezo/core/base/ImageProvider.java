/*
 * Gets an image from the gallery, the camera or a pasted link and makes a scaled, upright copy in
 * the app's private files directory. launchImagePicker opens a chooser. Its camera entries write
 * into one photo file, which openFile serves. resolveResultUri then sorts the result into a pasted
 * link, a picked item or a camera shot. Picked and captured items go through scaleAndSaveImage,
 * which clears old temp copies, decodes at a reduced size, rotates by the EXIF orientation and
 * saves a new temp file. The static URIs set in onCreate must exist before the picker or camera
 * path runs.
 */
package de.calbezo.core.base;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImageProvider extends ContentProvider {
	/**
	 * Request code used in launchImagePicker to start the chooser.
	 */
	public static final int REQUEST_CODE_IMAGE = 99;

	private static final String PHOTO_FILE_NAME = "photo";
	/**
	 * Bounds for scaled output: width is capped first, then height, and the aspect ratio is kept
	 * (see computeTargetSize).
	 */
	private static final int MAX_THUMBNAIL_WIDTH = 1024;
	private static final int MAX_THUMBNAIL_HEIGHT = 1440;
	private static final String MIME_TYPES = "image/*,video/*";

	private static final String TEMP_PREFIX = "temp_";
	private static final String HEX_CHAR_PATTERN = "[0-9a-f]";
	/**
	 * Matches names made by createTempFileName: the prefix, a lowercase hex UUID in 8-4-4-4-12
	 * groups, and a jpg or png extension. The fixed photo file does not match, so deleteTempFiles
	 * leaves it in place.
	 */
	private static final String TEMP_FILE_PATTERN =
			TEMP_PREFIX + HEX_CHAR_PATTERN + "{8}-" + HEX_CHAR_PATTERN + "{4}-" + HEX_CHAR_PATTERN + "{4}-" + HEX_CHAR_PATTERN + "{4}-" + HEX_CHAR_PATTERN + "{12}.(jpg|png)";

	/**
	 * Both URIs are set in onCreate. The provider URI is handed to camera apps as EXTRA_OUTPUT.
	 * The photo file URI is where the EXIF orientation of a capture is read.
	 */
	private static Uri providerUri;
	private static Uri photoFileUri;

	/**
	 * Reads the capture back through the provider URI, which openFile maps to the photo file.
	 * Rotation comes from that file's EXIF data. A camera shot is always saved as JPEG.
	 */
	public static Uri getCameraOutputUri(Context context) {
		return scaleAndSaveImage(providerUri, createTempFileName(false), false, getRotationFromUri(photoFileUri), context);
	}

	/**
	 * Looks up the MediaStore DATA column to get a file path, keeping the URI's own path when the
	 * query fails or returns no row. That path decides PNG or JPEG output and supplies the EXIF
	 * rotation.
	 */
	public static Uri resolveScaledImageUri(Uri uri, Context context) {
		if (uri == null)
			return null;

		String path = uri.getPath();

		try {
			Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);

			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						int columnPath = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						path = cursor.getString(columnPath);
					}
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}

		final boolean png = path != null && path.endsWith("png");

		Uri fileUri = scaleAndSaveImage(uri, createTempFileName(png), png, getRotationFromPath(path), context);

		// If decoding the content URI gives nothing, the resolved path is parsed as a URI and
		// decoded again. The result is null when both attempts fail or no path is known.
		return fileUri != null ? fileUri : path != null ? scaleAndSaveImage(AppUtils.parseUri(path), createTempFileName(png), png, getRotationFromPath(path), context) : null;
	}

	private static String createTempFileName(boolean png) {
		return TEMP_PREFIX + UUID.randomUUID().toString() + "." + (png ? "png" : "jpg");
	}

	/**
	 * Deletes earlier temp copies first, so only the newest scaled image stays in the files
	 * directory. Returns null when nothing could be decoded, and wraps a save failure in a
	 * RuntimeException.
	 */
	private static Uri scaleAndSaveImage(Uri uri, String filename, boolean png, float rotation, Context context) {
		deleteTempFiles(context);

		try {
			Bitmap bitmap = decodeScaledBitmap(uri, context);

			if (bitmap == null)
				return null;

			if (!DoubleUtil.nearlyEquals(rotation, 0.0)) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotation);

				Bitmap cont = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

				// createBitmap may return the source bitmap itself, so the source is recycled only
				// when a new bitmap was made.
				if (cont != bitmap)
					bitmap.recycle();

				bitmap = cont;
			}

			File file = saveBitmap(bitmap, filename, png, context);

			return Uri.fromFile(file);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Decodes in two passes, each on a freshly opened stream. The first pass reads only the
	 * dimensions. The second decodes at a power-of-two sample size, and extractThumbnail then
	 * crops and scales to the exact target. Any failure falls through to the video frame path.
	 */
	private static Bitmap decodeScaledBitmap(Uri uri, Context context) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			try (InputStream boundsStream = context.getContentResolver().openInputStream(uri)) {
				BitmapFactory.decodeStream(boundsStream, null, options);
			}

			int[] dimensions = computeTargetSize(options.outWidth, options.outHeight);

			options.inSampleSize = 1;

			// The loop keeps the decoded size at or above the target. For 4000x3000 the target is
			// 1024x768 and the halves are 2000x1500. The sample size rises to 2 and stops there,
			// because 1500/2 = 750 is not above 768, so a 2000x1500 bitmap is decoded.
			if (options.outHeight > dimensions[1] || options.outWidth > dimensions[0]) {
				final int halfHeight = options.outHeight / 2;
				final int halfWidth = options.outWidth / 2;

				while ((halfHeight / options.inSampleSize) > dimensions[1]
						&& (halfWidth / options.inSampleSize) > dimensions[0]) {
					options.inSampleSize *= 2;
				}
			}

			options.inJustDecodeBounds = false;
			Bitmap decoded;
			try (InputStream decodeStream = context.getContentResolver().openInputStream(uri)) {
				decoded = BitmapFactory.decodeStream(decodeStream, null, options);
			}

			if (decoded != null)
				return ThumbnailUtils.extractThumbnail(decoded, dimensions[0], dimensions[1], ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (IOException e) {
			AppLog.logWarning(e);
		} catch (Exception e) {
			AppLog.logException(e);
		}

		// not decodable as an image, try a video frame instead
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);

		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			// A video frame is only narrowed to the maximum width, with its height kept in ratio;
			// the height cap is not applied. For example, 1920x1080 becomes 1024x576.
			if (bitmap.getWidth() > MAX_THUMBNAIL_WIDTH) {
				width = MAX_THUMBNAIL_WIDTH;
				height = bitmap.getHeight() * width / bitmap.getWidth();
			}

			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}

		return bitmap;
	}

	private static void deleteTempFiles(Context context) {
		File filesDir = context.getFilesDir();

		if (filesDir.isDirectory()) {
			for (String childFile : filesDir.list()) {
				if (childFile.matches(TEMP_FILE_PATTERN)) {
					new File(filesDir, childFile).delete();
				}
			}
		}
	}

	private static float getRotationFromUri(Uri uri) {
		return getRotationFromPath(uri.getPath());
	}

	/**
	 * Maps the EXIF orientation tag to degrees for postRotate. Flipped or transposed orientations,
	 * a missing tag and an unreadable file all give 0.
	 */
	private static float getRotationFromPath(String path) {
		ExifInterface exif = openExifInterface(path);

		if (exif == null)
			return 0;

		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_NORMAL:
				return 0;
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
		}

		return 0F;
	}

	/**
	 * A null path is replaced before the constructor is called. An IOException is logged and
	 * returns null, which getRotationFromPath treats as no rotation.
	 */
	private static ExifInterface openExifInterface(String path) {
		try {
			if (path == null)
				path = "";

			return new ExifInterface(path);
		} catch (IOException e) {
			AppLog.logException(e);
		}

		return null;
	}

	public static void launchImagePicker(Fragment fragment) {
		fragment.startActivityForResult(createImagePickerIntent(fragment.getActivity()), REQUEST_CODE_IMAGE);
	}

	/**
	 * The chooser lists gallery apps for images and videos. It adds one explicit capture intent
	 * for each camera activity found, each told to write to providerUri with write permission. It
	 * also adds an entry that starts UrlFromClipboardActivity to return a pasted link.
	 */
	private static Intent createImagePickerIntent(Context context) {
		Intent intentGallery = new Intent(Intent.ACTION_GET_CONTENT);
		intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MIME_TYPES);
		intentGallery.addCategory(Intent.CATEGORY_OPENABLE);

		Intent chooser = Intent.createChooser(intentGallery, context.getString(AppResources.StringIds.image_upload));

		List<Intent> extraIntents = new ArrayList<>();

		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(intentCamera, 0);
			for (ResolveInfo resolveInfo : infoList) {
				Intent intent = new Intent(intentCamera);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
				intent.setPackage(resolveInfo.activityInfo.packageName);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, providerUri);

				extraIntents.add(intent);
			}
		}

		extraIntents.add(new LabeledIntent(new Intent(context, UrlFromClipboardActivity.class), context.getPackageName(),
				context.getString(AppResources.StringIds.paste_link), AppResources.DrawableIds.ic_content_link_24dp));

		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toArray(new Parcelable[0]));

		return chooser;
	}

	/**
	 * Caps width at 1024 and scales height by the same ratio; if height then exceeds 1440, width
	 * shrinks to match. For example, 2000x4000 gives 1024x2048, then 1024*1440/2048 = 720, so the
	 * result is 720x1440. Integer division rounds down, and small images keep their size.
	 */
	static int[] computeTargetSize(int dimensionX, int dimensionY) {
		int width = Math.min(dimensionX, MAX_THUMBNAIL_WIDTH);
		int height = width * dimensionY / dimensionX;

		if (height > MAX_THUMBNAIL_HEIGHT) {
			width = width * MAX_THUMBNAIL_HEIGHT / height;
			height = MAX_THUMBNAIL_HEIGHT;
		}

		return new int[]{width, height};
	}

	/**
	 * An intent with data and no capture action is a gallery pick or a pasted link. A null intent,
	 * missing data or the capture action means the camera wrote into the photo file. A pasted link
	 * is returned untouched; a saved copy is announced to the media scanner.
	 */
	public static Uri resolveResultUri(Intent data, Context context) {
		Uri result;

		Uri datUri;
		if (data != null && (datUri = data.getData()) != null && !TextUtils.equals(data.getAction(), MediaStore.ACTION_IMAGE_CAPTURE)) {
			if (TextUtils.equals(data.getAction(), UrlFromClipboardActivity.ACTION_PASTE_URL))
				return datUri;

			result = resolveScaledImageUri(data.getData(), context);
		} else {
			result = getCameraOutputUri(context);
		}

		if (result != null) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(result);
			context.sendBroadcast(intent);
		}

		return result;
	}

	/**
	 * Scales a fetched bitmap to the computeTargetSize bounds and recycles the full-size input. A
	 * null bitmap is returned as is.
	 */
	public static Bitmap loadThumbnail(String url) {
		Bitmap bitmap = new ImageRequest(url).getBitmap();

		if (bitmap != null) {
			int[] dimensions = computeTargetSize(bitmap.getWidth(), bitmap.getHeight());

			bitmap = ThumbnailUtils.extractThumbnail(bitmap, dimensions[0], dimensions[1], ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}

		return bitmap;
	}

	/**
	 * Writes into the same private files directory that deleteTempFiles clears and returns a File
	 * for that name. Images over 800 pixels on either side are saved at quality 90, smaller ones
	 * at 100; PNG ignores quality.
	 */
	public static File saveBitmap(Bitmap bitmap, String filename, boolean png, Context context) throws IOException {
		FileOutputStream fileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);

		final Bitmap.CompressFormat compressFormat = png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		final int quality = bitmap.getWidth() > 800 || bitmap.getHeight() > 800 ? 90 : 100;

		bitmap.compress(compressFormat, quality, fileOutputStream);

		fileOutputStream.close();

		return new File(context.getFilesDir(), filename);
	}

	/**
	 * A png, jpg or jpeg extension answers at once. Otherwise a HEAD request runs on a single-use
	 * executor, and this call blocks until it finishes. Interruption or failure gives false.
	 */
	public static boolean isImageUrl(String url) {
		String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);

		boolean imageByFileExtension = fileExtension.matches("(png|jpe?g)$");

		if (imageByFileExtension)
			return true;

		ExecutorService executorService = Executors.newSingleThreadExecutor();
		Callable<Boolean> callable = () -> isRemoteImage(url);

		Future<Boolean> future = executorService.submit(callable);

		boolean result;
		try {
			result = future.get();
		} catch (InterruptedException | ExecutionException e) {
			AppLog.logException(e);
			result = false;
		} finally {
			executorService.shutdown();
		}

		return result;
	}

	/**
	 * Returns true only for a 200 response whose Content-Type contains image/; other status codes
	 * and IO errors give false. setFollowRedirects is a static setting that affects every
	 * HttpURLConnection in the process.
	 */
	private static Boolean isRemoteImage(String url) {
		HttpURLConnection connection = null;
		boolean result = false;
		try {
			HttpURLConnection.setFollowRedirects(true);

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("HEAD");

			int responseCode = connection.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				String contentType = connection.getContentType();
				result = contentType.contains("image/");
			}

			connection.getInputStream().close();
		} catch (IOException e) {
			AppLog.logException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return result;
	}

	/**
	 * Builds the provider URI from the package name once. It creates the photo file if it is
	 * missing so that openFile can hand it to a camera app. Returns false when the file cannot be
	 * created.
	 */
	@Override
	public boolean onCreate() {
		assert getContext() != null;

		if (providerUri == null) {
			providerUri = AppUtils.parseUri("content://" + getContext().getPackageName() + "/");
		}

		try {
			File file = new File(getContext().getFilesDir(), PHOTO_FILE_NAME);

			if (!file.exists()) {
				file.createNewFile();
			}

			photoFileUri = Uri.fromFile(file);

			getContext().getContentResolver().notifyChange(providerUri, null);

			return true;
		} catch (IOException e) {
			AppLog.logException(e);
		}

		return false;
	}

	/**
	 * Every URI maps to the single photo file, opened read-write so a camera app can write its
	 * capture. Throws if the file does not exist.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		assert getContext() != null;
		File file = new File(getContext().getFilesDir(), PHOTO_FILE_NAME);

		if (file.exists()) {
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
		}

		throw new FileNotFoundException(uri.getPath());
	}

	/**
	 * Only openFile and getType are served; the other provider operations throw.
	 */
	@Override
	public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String s, String[] strings) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return MIME_TYPES;
	}
}
