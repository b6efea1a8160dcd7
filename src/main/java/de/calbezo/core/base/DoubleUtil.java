package de.calbezo.core.base;

/**
 * Static utility to compare doubles.
 */
public final class DoubleUtil {

    /**
     * Gets whether the two double values are approximately the same.
     */
    public static boolean nearlyEquals(double a, double b) {
        final double VALTOLERANCE = 1.0E-6;
        double diff = a > b ? a - b : b - a;
        return Math.abs(diff) <= VALTOLERANCE;
    }
}
