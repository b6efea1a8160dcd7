/*
 * Passes bitmaps on to the CircleTransformation parent and also derives a tint color from the
 * incoming bitmap with the AndroidX Palette library. The color is delivered to a ColorCallback on
 * the main thread.
 */
package de.calbezo.core.ui.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;

public class PaletteTintTransformation extends CircleTransformation {

    private static final float MIN_LIGHTNESS = 0.7f;

    private final ColorCallback callback;
    private final int fallbackColor;

    public interface ColorCallback {
        void onColorExtracted(int color);
    }

    public PaletteTintTransformation(String key, ColorCallback callback, int fallbackColor) {
        super(key);
        this.callback = callback;
        this.fallbackColor = fallbackColor;
    }

    /**
     * Tries the light muted swatch first, unchanged, then the muted and dark muted swatches with
     * lightness raised to at least 0.7. Failing those, it takes the least saturated swatch, which
     * is first after the ascending sort. With no swatches at all it returns fallbackColor.
     */
    private static int extractColor(Bitmap b, int fallbackColor) {
        androidx.palette.graphics.Palette palette = new androidx.palette.graphics.Palette.Builder(b).generate();
        androidx.palette.graphics.Palette.Swatch swatch = palette.getLightMutedSwatch();
        if (swatch != null) {
            return swatch.getRgb();
        }
        swatch = palette.getMutedSwatch();
        if (swatch != null) {
            return pickSwatchColor(swatch);
        }
        swatch = palette.getDarkMutedSwatch();
        if (swatch != null) {
            return pickSwatchColor(swatch);
        }
        if (palette.getSwatches().isEmpty()) {
            return fallbackColor;
        }
        ArrayList<androidx.palette.graphics.Palette.Swatch> sorted = new ArrayList<>(palette.getSwatches());
        Collections.sort(sorted,
                (swatch1, swatch2) -> compareSaturation(swatch1, swatch2));
        return pickSwatchColor(sorted.get(0));
    }

    private static int compareSaturation(androidx.palette.graphics.Palette.Swatch swatch1, androidx.palette.graphics.Palette.Swatch swatch2) {
        float saturation1 = swatch1.getHsl()[1];
        float saturation2 = swatch2.getHsl()[1];
        return Float.compare(saturation1, saturation2);
    }

    private static int pickSwatchColor(androidx.palette.graphics.Palette.Swatch swatch) {
        // Wraps a negative hue into range, for example -30 becomes 330.
        while (swatch.getHsl()[0] < 0.0f) {
            swatch.getHsl()[0] += 360.0f;
        }
        // Values below 0.7 are raised to 0.7 and higher values are kept. This changes the array
        // returned by getHsl() in place.
        if (swatch.getHsl()[2] < MIN_LIGHTNESS) {
            swatch.getHsl()[2] = MIN_LIGHTNESS;
        }
        // Example: HSL (200, 0.3, 0.4) is raised to (200, 0.3, 0.7) before conversion.
        return androidx.core.graphics.ColorUtils.HSLToColor(swatch.getHsl());
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        int color = extractColor(bitmap, fallbackColor);
        // The color is computed on the calling thread before the parent transform runs. The
        // callback is posted to the main looper, so it runs there even when transform is called
        // from a background thread.
        new Handler(Looper.getMainLooper()).post(() -> notifyColor(color));
        return super.transform(bitmap);
    }

    private void notifyColor(int color) {
        callback.onColorExtracted(color);
    }
}
