package de.calbezo.core.base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Wrapper class of Picasso to provide a different request interface.
 * Also supports callbacks and placeholder views.
 */
public class ImageRequest {

    /**
     * Prefixed to any segment not starting with "http" or "file".
     */
    private static String baseUrl;

    private final RequestCreator request;
    private final boolean hasSource;
    private final ImageView target;
    private View placeholder;

    /**
     * Has no target, so show() loads nothing here. An empty but non-null string still counts as a
     * source.
     */
    public ImageRequest(String urlPathSegment) {
        request = getPicasso().load(TextUtils.isEmpty(urlPathSegment) ? null : urlPathSegment);
        target = null;
        hasSource = urlPathSegment != null;
    }

    /**
     * A null or empty segment becomes a null Uri, giving hasSource false.
     */
    public ImageRequest(String urlPathSegment, ImageView target) {
        this(TextUtils.isEmpty(urlPathSegment) ? null : AppUtils.parseUri(
                urlPathSegment.startsWith("http") || urlPathSegment.startsWith("file") ? urlPathSegment : baseUrl + urlPathSegment), target);
    }

    public ImageRequest(Uri uri, ImageView target) {
        request = getPicasso().load(uri);
        this.target = target;
        hasSource = uri != null;
    }

    /**
     * Ids of zero or below count as no source.
     */
    public ImageRequest(int resourceId, ImageView target) {
        request = resourceId == 0 ? getPicasso().load((Uri) null) : getPicasso().load(resourceId);
        this.target = target;
        hasSource = resourceId > 0;
    }

    public static void load(String urlPathSegment, ImageView target, View placeholder, int errorResource, Object callbackTag) {
        load(urlPathSegment, target, placeholder, errorResource, callbackTag, (Transformation) null);
    }

    /**
     * errorResource is applied through setPlaceholderResource, and only when it is positive.
     */
    public static void load(String urlPathSegment, ImageView target, View placeholder, int errorResource, Object callbackTag, Transformation callback) {
        ImageRequest request = new ImageRequest(urlPathSegment, target)
                .setPlaceholder(placeholder);
        if (errorResource > 0) {
            request.setPlaceholderResource(errorResource);
        }
        if (callback != null) {
            request.setCallback(callback);
        }
        if (callbackTag != null) {
            request.setTag(callbackTag);
        }
        request.show();
    }

    public static void cancelRequest(String urlPathSegment) {
        getPicasso().cancelTag(urlPathSegment);
    }

    /**
     * Gets the Picasso instance.
     */
    public static Picasso getPicasso() {
        // Returns Picasso.get() on every call; in debug mode setIndicatorsEnabled(true) is applied
        // to it each time.
        Picasso pic = Picasso.get();
        if (AppLog.isDebug()) {
            pic.setIndicatorsEnabled(true);
        }
        return pic;
    }

    /**
     * Sets a placeholder view which is hidden after the request was completed.
     */
    public ImageRequest setPlaceholder(View view) {
        placeholder = view;
        return this;
    }

    /**
     * Sets the drawable resource to use if loading the image failed.
     */
    public ImageRequest setErrorResource(int error) {
        request.placeholder(error).error(error);
        return this;
    }

    /**
     * With a source, the Drawable overload receives null instead of the id. error(int) always
     * receives the id.
     */
    public ImageRequest setPlaceholderResource(int placeholderResId) {
        if (hasSource) {
            request.placeholder((Drawable) null);
        } else {
            request.placeholder(placeholderResId);
        }
        request.error(placeholderResId);
        return this;
    }

    /**
     * Padding is removed from both edges. Example: on a 1080x1920 display with padding 16, this
     * gives 1048x1888; width is the smaller side, so (1048, 0) is passed.
     */
    public ImageRequest resizeToScreen(int padding) {
        int w = AppInfo.getResources().getDisplayMetrics().widthPixels - 2 * padding;
        int h = AppInfo.getResources().getDisplayMetrics().heightPixels - 2 * padding;
        return resize(w, h);
    }

    private ImageRequest resize(int targetWidth, int maxHeight) {
        boolean widthSmallerThanHeight = targetWidth < maxHeight;
        // only the smaller dimension is passed on, the other one is left to scale
        request.resize(widthSmallerThanHeight ? targetWidth : 0,
                   widthSmallerThanHeight ? 0 : maxHeight);
        return this;
    }

    /**
     * Sets a Callback for this request.
     */
    public ImageRequest setCallback(Transformation callback) {
        request.transform(callback);
        return this;
    }

    public ImageRequest setTag(Object tag) {
        request.tag(tag);
        return this;
    }

    /**
     * Gets a Bitmap for this request.
     */
    public Bitmap getBitmap() {
        // Returns null on IOException; the warning appears only in debug mode.
        try {
            return request.get();
        } catch (IOException e) {
            AppLog.logWarning(e);
            return null;
        }
    }

    /**
     * Sets the image source to the target ImageView.
     */
    public void show() {
        showWithCallback(null);
    }

    /**
     * Sets the image source to the target ImageView with success/error callback.
     */
    public void showWithCallback(Callback cb) {
        // Clears the target first so an earlier image does not stay visible. The placeholder stays
        // visible only while a real source loads; HideViewCallback hides it afterwards. Without a
        // target nothing loads, and cb fires only when there is no source.
        if (target != null) {
            target.setImageDrawable(null);
            if (placeholder != null && hasSource) {
                placeholder.setVisibility(View.VISIBLE);
                request.into(target, new HideViewCallback(placeholder, cb));
            } else {
                if (placeholder != null) {
                    placeholder.setVisibility(View.INVISIBLE);
                }
                if (cb != null) {
                    request.into(target, cb);
                } else {
                    request.into(target);
                }
            }
        }
        // Callbacks must accept a null exception, since a missing source reports through
        // onError(null) at once.
        if (!hasSource && cb != null) {
            cb.onError(null);
        }
    }

    /**
     * Holds the view weakly so a pending request does not keep it alive. The wrapped callback runs
     * before super, which hides the view.
     */
    public static class HideViewCallback extends BaseCallback {

        private final WeakReference<View> viewRef;
        private final Callback callback;

        HideViewCallback(View view, Callback callback) {
            viewRef = new WeakReference<>(view);
            this.callback = callback;
        }

        @Override
        public void onSuccess() {
            if (callback != null) {
                callback.onSuccess();
            }
            super.onSuccess();
        }

        @Override
        public void onError(Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
            super.onError(e);
        }

        @Override
        protected void onFinished() {
            if (viewRef.get() != null) {
                viewRef.get().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * onSuccess() is a no-op; subclasses supply the remaining methods of Callback.
     */
    public static abstract class SuccessCallback implements Callback {
        @Override
        public void onSuccess() {
        }
    }

    /**
     * Both overloads run onFinished. The exception overload also logs, in debug mode only.
     */
    public static abstract class BaseCallback implements Callback {
        @Override
        public void onSuccess() {
            onFinished();
        }

        @Override
        public void onError(Exception e) {
            onFinished();
            AppLog.logDebug(e);
        }

        protected abstract void onFinished();
    }
}
