/*
 * Draws a count badge over a menu icon: setCount stores the text and invalidates, and draw paints
 * an accent-filled circle at the top right of the bounds with the count centred on it in bold
 * white.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import de.calbezo.core.ui.R;

/**
 * Badge layer for a menu icon: a small circle with a count in the upper right corner. An empty
 * count or "0" draws nothing.
 */
public class CountDrawable extends Drawable {
    private final Paint badgePaint;
    private final Paint textPaint;
    private final Rect textRect = new Rect();
    private String count = "";

    public CountDrawable(Context context) {
        // Ten scaled pixels, so the text follows the user's font size setting; at scaledDensity 2
        // it is 20 px.
        float textSize = 10 * context.getResources().getDisplayMetrics().scaledDensity;

        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(ContextCompat.getColor(context, R.color.accent));
        badgePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(String count) {
        // Null becomes empty so draw never sees null; invalidateSelf asks the host to redraw with
        // the new count.
        this.count = count == null ? "" : count;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (TextUtils.isEmpty(count) || "0".equals(count)) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        // The radius is a quarter of the larger side, so the circle spans half of it: 48 by 48
        // bounds give radius 12, centred 12 in from the right and 12 down from the top.
        float radius = Math.max(width, bounds.bottom - bounds.top) / 4f;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);

        textPaint.getTextBounds(count, 0, count.length(), textRect);
        // Moves the baseline down by half the measured text height so the digits sit roughly
        // centred on the circle.
        float textY = centerY + (textRect.bottom - textRect.top) / 2f;
        canvas.drawText(count, centerX, textY, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        badgePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the badge takes the filter; the text stays white.
        badgePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
