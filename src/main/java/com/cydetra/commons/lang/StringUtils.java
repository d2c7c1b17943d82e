package com.cydetra.commons.lang;

/**
 * Utils for String operations. It extends the apache commons {@link org.apache.commons.lang3.StringUtils}, and only
 * provides the methods it does not have.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

    /**
     * This is a utility class, can't be instantiated.
     */
    private StringUtils() {}

    /**
     * Null or empty input gives false rather than failing on charAt.
     */
    public static boolean startsWith(final CharSequence value, final char prefix) {
        return isNotEmpty(value) && value.charAt(0) == prefix;
    }

    /**
     * Same rule as startsWith, for the last character.
     */
    public static boolean endsWith(final CharSequence value, final char suffix) {
        return isNotEmpty(value) && value.charAt(value.length() - 1) == suffix;
    }
}
