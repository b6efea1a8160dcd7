/*
 * Each constant wraps a DecimalFormat pattern for a whole number or two decimals, either bare or
 * with a trailing space before a unit. format appends the unit text after the formatted number.
 * parse cuts the input at the first space and puts the space back where the pattern expects it.
 */
package de.calbezo.core.base;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * Enum to format and parse a number using preset patterns.
 */
public enum NumberFormatStyle {

    SHORT(new DecimalFormat("0")),
    MEDIUM(new DecimalFormat("0 ")),
    LONG(new DecimalFormat("0.00")),
    FULL(new DecimalFormat("0.00 "));

    private final DecimalFormat format;


    NumberFormatStyle(DecimalFormat format) {
        this.format = format;
    }

    public String format(Object num, String unit) {
        String s = format.format(num);
        return unit != null ? s + unit : s;
    }

    public String format(Float num, String unit) {
        return format(num.floatValue(), unit);
    }

    public String format(Double num, String unit) {
        return format(num.doubleValue(), unit);
    }

    public String format(double num, String unit) {
        String s = format.format(num);
        return unit != null ? s + unit : s;
    }

    public Number parse(String value) throws ParseException {
        // For FULL, " 3.50 kg" becomes "3.50", then "3.50 ", then parses to 3.5; without the added
        // space the suffix would not match.
        String s = value.trim().replaceFirst(" .*", "");
        if (this != SHORT) {
            s += " ";
        }
        return format.parse(s);
    }

    /**
     * Static format method to format a double using a simple pattern.
     */
    public static String format(String pattern, double num) {
        // The pattern receives the number already rounded to a whole string, e.g. ("%s kg", 2.6)
        // gives "3 kg".
        return String.format(pattern, SHORT.format(num, null));
    }
}
