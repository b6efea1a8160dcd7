/*
 * Formats numbers as price text with one of four DecimalFormat patterns, with zero or two decimals
 * and with or without a trailing space, then appends an optional currency string. parse reverses
 * this for text that has a unit after the number.
 */
package de.calbezo.core.base;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * Provides variants of a DecimalFormat for prices, with or without decimal digits.
 */
public enum PriceFormat {
    SHORT(new DecimalFormat("0")),
    MEDIUM(new DecimalFormat("0 ")),
    LONG(new DecimalFormat("0.00")),
    FULL(new DecimalFormat("0.00 "));

    private final DecimalFormat format;

    private PriceFormat(DecimalFormat format) {
        this.format = format;
    }

    public String format(Object object, String currency) {
        String formatted = this.format.format(object);
        if (currency != null) {
            formatted += currency;
        }
        return formatted;
    }

    public String format(Float price, String currency) {
        // A null Float or Double throws NullPointerException on unboxing; both overloads pass the
        // value on to the double overload.
        return format(price.floatValue(), currency);
    }

    public String format(Double price, String currency) {
        return format(price.doubleValue(), currency);
    }

    public String format(double price, String currency) {
        String formatted = this.format.format(price);
        if (currency != null) {
            formatted += currency;
        }
        return formatted;
    }

    public Number parse(String s) throws ParseException {
        // Removes everything from the first space onward, so "12.50 EUR" becomes "12.50". The
        // space is then added back so that the space suffix in the MEDIUM and FULL patterns
        // matches during parsing.
        s = s.trim().replaceFirst(" .*", "");
        if (this != SHORT) {
            s += " ";
        }
        return this.format.parse(s);
    }

    public static String format(String template, double value) {
        // Rounds to a whole number without a currency and inserts it into the template, e.g. "%s
        // left" with 3.6 gives "4 left".
        return String.format(template, PriceFormat.SHORT.format(value, null));
    }
}
