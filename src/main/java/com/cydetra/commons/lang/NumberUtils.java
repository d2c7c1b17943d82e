/*
 * Parses text into boxed numbers, returning null instead of throwing on null or malformed input,
 * and tells whether a Number has a fractional part. Every parsing method goes through the private
 * parse helper.
 */
package com.cydetra.commons.lang;

import java.math.BigDecimal;
import java.util.function.Function;

/**
 * Number conversions returning the boxed value, or <code>null</code> when the text is null or not a number.
 */
public class NumberUtils {

    public static final Integer INTEGER_ONE = 1;

    public static final Integer INTEGER_MINUS_ONE = -1;

    private NumberUtils() {}

    public static boolean isDigits(final String value) {
        return org.apache.commons.lang3.math.NumberUtils.isDigits(value);
    }

    public static Integer toInteger(final String value) {
        return parse(value, Integer::valueOf);
    }

    /**
     * The default covers every case in which toInteger yields null, for example "abc" with default
     * 0 gives 0, and null with default 5 gives 5.
     */
    public static Integer toInteger(final String value, final Integer defaultValue) {
        final Integer number = toInteger(value);
        return number == null ? defaultValue : number;
    }

    public static Long toLong(final String value) {
        return parse(value, Long::valueOf);
    }

    public static Double toDouble(final String value) {
        return parse(value, Double::valueOf);
    }

    public static Float toFloat(final String value) {
        return parse(value, Float::valueOf);
    }

    public static Short toShort(final String value) {
        return parse(value, Short::valueOf);
    }

    public static Byte toByte(final String value) {
        return parse(value, Byte::valueOf);
    }

    /**
     * @param number the number
     * @return <code>true</code> if the number has a fractional part, as 1.5 has and 2.0 has not.
     */
    public static boolean isFractionalNumber(final Number number) {
        if (number == null) {
            return false;
        }
        if (number instanceof Double || number instanceof Float) {
            final double value = number.doubleValue();
            // Infinity and NaN count as not fractional; any other value that differs from its
            // nearest integer is, as 2.5 differs from rint 2.0.
            return !Double.isInfinite(value) && !Double.isNaN(value) && value != Math.rint(value);
        }
        if (number instanceof BigDecimal) {
            // stripTrailingZeros turns 2.500 into 2.5 with scale 1, which is fractional, and 2.00
            // into 2 with scale 0; 100 strips to 1E+2, whose scale is negative, so it is not
            // fractional.
            return ((BigDecimal) number).stripTrailingZeros().scale() > 0;
        }
        // Integer, Long, BigInteger and any other Number type end up here and are reported as not
        // fractional.
        return false;
    }

    private static <T> T parse(final String value, final Function<String, T> parser) {
        if (value == null) {
            return null;
        }
        try {
            // Trimming lets " 42 " parse as 42; blank text, malformed text and out-of-range values
            // such as "300" for toByte throw NumberFormatException and yield null.
            return parser.apply(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
