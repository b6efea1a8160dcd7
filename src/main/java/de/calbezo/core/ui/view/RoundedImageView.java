/*
 * Clips the image to a rounded rectangle the size of the view, with a corner radius read in pixels
 * from XML.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import de.calbezo.core.ui.R;

/**
 * Basic ImageView with rounded corners
 */
public class RoundedImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    private float cornerRadius;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        // Below Lollipop the view draws into a software layer, so the path clip in onDraw is done
        // by the software renderer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (attrs != null && !isInEditMode()) {
            final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
            // A missing attribute, or edit mode, leaves the radius at 0, which gives square
            // corners.
            cornerRadius = attributes.getDimensionPixelSize(R.styleable.RoundedImageView_cornerRadius, 0);
            attributes.recycle();

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Left and top stay 0, so the rectangle spans the whole view; the path is rebuilt on each
        // draw to follow size changes.
        bounds.right = getWidth();
        bounds.bottom = getHeight();
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
