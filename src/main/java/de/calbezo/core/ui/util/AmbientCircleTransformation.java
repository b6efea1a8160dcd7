package de.calbezo.core.ui.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A {@link CircleTransformation} to retrieve a color from an image.
 */
public class AmbientCircleTransformation extends CircleTransformation {
    private static final float MIN_LIGHTNESS = 0.7f;
    private final ExtractionListener listener;
    private final int fallbackColor;

    /**
     * A listener after a color has been extracted from the image on a background-thread
     */
    public interface ExtractionListener {
        void onColorExtracted(int color);
    }

    /**
     * Constructs a new {@link AmbientCircleTransformation}.
     *
     * @param key           The transformation key
     * @param listener      The {@link ExtractionListener} implementation
     * @param fallbackColor A fallback color if no resulting color could be found
     */
    public AmbientCircleTransformation(String key, ExtractionListener listener, int fallbackColor) {
        super(key);
        this.listener = listener;
        this.fallbackColor = fallbackColor;
    }

    private static int extractColor(Bitmap bitmap, int fallbackColor) {
        // Candidates are tried in order getLightMutedSwatch(), getMutedSwatch(),
        // getDarkMutedSwatch(); the first non-null one wins. Only the getLightMutedSwatch() result
        // is returned without passing through toColor.
        Palette palette = new Palette.Builder(bitmap).generate();
        Palette.Swatch swatch = palette.getLightMutedSwatch();
        if (swatch != null)
            return swatch.getRgb();
        swatch = palette.getMutedSwatch();
        if (swatch != null)
            return toColor(swatch);
        swatch = palette.getDarkMutedSwatch();
        if (swatch != null)
            return toColor(swatch);
        else if (palette.getSwatches()
            .isEmpty())
            return fallbackColor;
        // fallback
        else {
            List<Palette.Swatch> swatches = new ArrayList<>(palette.getSwatches());
            // Sorts ascending by getHsl()[1] and takes the first, the lowest value. The list is
            // non-empty because the empty case returned fallbackColor above.
            Collections.sort(swatches, (lhs, rhs) -> Float.compare(lhs.getHsl()[1], rhs.getHsl()[1]));
            return toColor(swatches.get(0));
        }
    }

    private static int toColor(Palette.Swatch swatch) {
        // Adds 360 while the hue is negative, so -30 becomes 330. Lightness below MIN_LIGHTNESS
        // (0.7) is raised to it, keeping extracted colors light.
        while (swatch.getHsl()[0] < 0)
            swatch.getHsl()[0] += 360;
        if (swatch.getHsl()[2] < MIN_LIGHTNESS)
            swatch.getHsl()[2] = MIN_LIGHTNESS;
        return ColorUtils.HSLToColor(swatch.getHsl());
    }

    private void notifyColor(int color) {
        listener.onColorExtracted(color);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Extraction runs on the calling thread; only the listener call is posted to the main
        // looper, so listeners always run on the main thread.
        int extractedColor = extractColor(source, fallbackColor);
        new Handler(Looper.getMainLooper()).post(() -> notifyColor(extractedColor));
        return super.transform(source);
    }
}
