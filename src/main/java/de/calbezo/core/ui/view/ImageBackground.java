/*
 * Wraps another drawable: each bounds change scales it uniformly so it covers the bounds and
 * centres it, and draw clips to the bounds so the overflow is cut off; a null image draws nothing.
 */
package de.calbezo.core.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Background that fills its bounds with an image, scaled to cover them (center crop).
 */
public class ImageBackground extends Drawable {

    private final Drawable image;

    public ImageBackground(Drawable image) {
        this.image = image;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (image == null) return;
        int iw = image.getIntrinsicWidth();
        int ih = image.getIntrinsicHeight();
        // Without an intrinsic size, as for a plain colour drawable, the image is stretched to the
        // bounds.
        if (iw <= 0 || ih <= 0) {
            image.setBounds(bounds);
            return;
        }
        // The larger factor wins so both sides are covered: a 100x50 image in 200x200 bounds
        // scales by 4 to 400x200, placed with left -100 and top 0.
        float scale = Math.max(bounds.width() / (float) iw, bounds.height() / (float) ih);
        int w = Math.round(iw * scale);
        int h = Math.round(ih * scale);
        int left = bounds.left + (bounds.width() - w) / 2;
        int top = bounds.top + (bounds.height() - h) / 2;
        image.setBounds(left, top, left + w, top + h);
    }

    @Override
    public void draw(Canvas canvas) {
        if (image == null) return;
        canvas.save();
        canvas.clipRect(getBounds());
        image.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        if (image != null) image.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (image != null) image.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return image != null ? image.getOpacity() : PixelFormat.TRANSPARENT;
    }
}
