/*
 * Loads servers.properties from the test classpath once, in the static initialiser, and hands out
 * its values by key; get returns null for an absent key.
 */
package com.cydetra.commons;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.util.Properties;

/** The settings of servers.properties, where the file transfer, HTTP and SSH tests find their servers. */
public final class TestSettings {

    private static final Properties SETTINGS = new Properties();

    static {
        try (InputStream input = TestSettings.class.getResourceAsStream("/servers.properties")) {
            SETTINGS.load(input);
        } catch (IOException e) {
            // A read error becomes an UncheckedIOException, so the class fails to initialise and
            // every test that uses it fails.
            throw new UncheckedIOException(e);
        }
    }

    private TestSettings() {
    }

    public static String get(String key) {
        return SETTINGS.getProperty(key);
    }

    public static File keystore() throws URISyntaxException {
        // Resolves the file named by the keystore setting from the classpath root, so that file
        // must sit at the same root as servers.properties.
        return new File(TestSettings.class.getResource("/" + get("keystore")).toURI());
    }
}
