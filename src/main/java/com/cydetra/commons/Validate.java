package com.cydetra.commons;

import com.google.common.base.Strings;

import java.io.File;
import java.util.Collection;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Argument checks. Every failed check throws {@link IllegalArgumentException} with the given message.
 */
public class Validate {

    /**
     * Static checks only; never instantiated.
     */
    private Validate() {}

    /**
     * Every other check ends here. The message is passed on unchanged.
     */
    public static void checkArgument(final boolean expression, final String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static <T> T checkNotNull(final T reference, final String message) {
        checkArgument(reference != null, message);
        return reference;
    }

    /**
     * @param template message where each {@code %s} is replaced by the next of the arguments.
     */
    public static <T> T checkNotNull(final T reference, final String template, final Object... args) {
        // The template is formatted only when the check fails.
        if (reference == null) {
            throw new IllegalArgumentException(Strings.lenientFormat(template, args));
        }
        return reference;
    }

    public static String checkNotEmpty(final String value, final String message) {
        checkArgument(StringUtils.isNotEmpty(value), message);
        return value;
    }

    public static <T> T[] checkNotEmpty(final T[] array) {
        return checkNotEmpty(array, "Array could not be null or empty");
    }

    public static <T> T[] checkNotEmpty(final T[] array, final String message) {
        // A null or zero-length array fails. The elements are not inspected, so an array holding
        // only nulls passes.
        checkArgument(ArrayUtils.isNotEmpty(array), message);
        return array;
    }

    public static <T extends Collection<?>> T checkNotEmpty(final T collection, final String message) {
        checkArgument(collection != null && !collection.isEmpty(), message);
        return collection;
    }

    public static File checkFileExists(final File file) {
        // A null file fails as well, with the message "File null does not exist".
        checkArgument(file != null && file.exists(), "File " + file + " does not exist");
        return file;
    }

    /**
     * Checks that none of the values is empty; the last argument is the message.
     *
     * @param valuesAndMessage the values to check, followed by the message.
     */
    public static void checkNoneEmpty(final String... valuesAndMessage) {
        // The last element is the message, so a single argument checks nothing. A null or empty
        // array fails here, before the index below. Example: ("a", "", "Missing") throws
        // "Missing".
        checkArgument(ArrayUtils.isNotEmpty(valuesAndMessage), "Values could not be null or empty");
        final String message = valuesAndMessage[valuesAndMessage.length - 1];
        for (int i = 0; i < valuesAndMessage.length - 1; i++) {
            checkArgument(StringUtils.isNotEmpty(valuesAndMessage[i]), message);
        }
    }
}
