package com.cydetra.commons.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utils for IO operations. It extends the apache commons {@link org.apache.commons.io.IOUtils}, and only provides
 * the methods it does not have.
 */
public class IOUtils extends org.apache.commons.io.IOUtils {

    private static final Logger log = LoggerFactory.getLogger(IOUtils.class);

    /**
     * Appends a file separator at the end of the path, if it has none.
     *
     * @param path the folder path
     * @return the path ending with a separator, or <code>null</code> if the path is null.
     */
    public static String appendFileSeparator(final String path) {
        // "/" is accepted as an ending even where the platform separator differs.
        if (path == null || path.endsWith("/") || path.endsWith(File.separator)) {
            return path;
        }
        return path + File.separator;
    }

    public static void closeQuietly(final AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            log.warn("Could not close {}", closeable, e);
        }
    }

    /**
     * @param input the stream
     * @return the whole stream as an UTF-8 String.
     */
    public static String read(final InputStream input) throws IOException {
        // Always UTF-8, whatever the platform default.
        return toString(input, StandardCharsets.UTF_8);
    }
}
