package com.cydetra.commons.lang;

import java.util.Properties;

/**
 * Utility methods for {@link Properties}.
 */
public class PropertiesUtils {

    /**
     * Hide utility class constructor.
     */
    private PropertiesUtils() {}

    /**
     * The method will return the given properties, or <code>null</code> if they are null or empty.
     *
     * @param properties System Properties object.
     * @return the properties, or <code>null</code> if they are null or empty.
     */
    public static Properties nullIfEmpty(final Properties properties) {
        // A non-null result always holds at least one entry, so callers need only test for null.
        return (properties == null) || properties.isEmpty() ? null : properties;
    }
}
