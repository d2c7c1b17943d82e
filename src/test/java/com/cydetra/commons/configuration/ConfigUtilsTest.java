/*
 * Tests ConfigUtils against property files on the test classpath: the typed getters, lists,
 * encrypted values, defaults, the throw-on-missing switch, and required versus optional files.
 * ConfigUtils keeps its settings in static state shared by every test in the JVM.
 */
package com.cydetra.commons.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydetra.commons.exception.ResultNotFoundException;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConfigUtilsTest {

    enum Keys { SAMPLE_KEY, ABSENT_KEY }

    @AfterEach
    void reset() {
        // Both switches are global, so each test restores them here; without this, the throwing
        // mode or a changed file list would leak into the next test.
        ConfigUtils.setThrowExceptionOnMissing(false);
        ConfigUtils.setPropertiesFilePath(ConfigUtils.DEFAULT_FILES);
    }

    @Test
    void readsTypedValuesFromBothDefaultFiles() {
        assertEquals("commons", ConfigUtils.getString("app.name"));
        assertEquals("loaded", ConfigUtils.getString("app.optional"));
        assertEquals(8080, ConfigUtils.getInteger("app.port"));
        assertEquals(0.75, ConfigUtils.getDouble("app.ratio"));
        // 0.75 is exactly representable as a float, so this exact comparison holds.
        assertEquals(0.75f, ConfigUtils.getFloat("app.ratio"));
        assertEquals((short) 12, ConfigUtils.getShort("app.size"));
        assertEquals((byte) 7, ConfigUtils.getByte("app.bytes"));
        // 9000000000 exceeds the int range, so only the long getter can hold it.
        assertEquals(9000000000L, ConfigUtils.getLong("app.big"));
        assertTrue(ConfigUtils.getBoolean("app.flag"));
        assertEquals("from-enum", ConfigUtils.getString(Keys.SAMPLE_KEY));
        assertTrue(ConfigUtils.contains(Keys.SAMPLE_KEY));
        assertFalse(ConfigUtils.contains(Keys.ABSENT_KEY));
    }

    @Test
    void listsSkipWhatIsNotANumber() {
        assertEquals(Arrays.asList("alpha", "beta"), ConfigUtils.getStringList("app.hosts"));
        assertEquals(Arrays.asList(80, 443), ConfigUtils.getIntegerList("app.ports"));
        // A single value comes back as a one-element list.
        assertEquals(List.of("commons"), ConfigUtils.getStringList("app.name"));
        assertTrue(ConfigUtils.getStringList("absent.key").isEmpty());
    }

    @Test
    void encryptedValueIsDecryptedAndPlainReaderKeepsIt() {
        assertEquals("s3cret-value", ConfigUtils.getString("secret.value"));
        // The plain reader returns the raw text, still wrapped in ENC(, without decrypting it.
        assertTrue(ConfigUtils.getPlainString("secret.value").startsWith("ENC("));
    }

    @Test
    void missingOrInvalidValuesGiveDefaultsOrThrow() {
        assertNull(ConfigUtils.getString("absent.key"));
        assertEquals("fallback", ConfigUtils.getString("absent.key", "fallback"));
        // While throwing is off, a value that is not a number gives the default instead of an
        // error.
        assertEquals(5, ConfigUtils.getInteger("app.notNumber", 5));
        assertEquals(Boolean.TRUE, ConfigUtils.getBoolean(Keys.ABSENT_KEY, Boolean.TRUE));

        ConfigUtils.setThrowExceptionOnMissing(true);
        ResultNotFoundException missing = assertThrows(ResultNotFoundException.class, () -> ConfigUtils.getString("absent.key"));
        assertTrue(missing.getMessage().endsWith("absent.key not found"));
        assertThrows(ResultNotFoundException.class, () -> ConfigUtils.getInteger("app.notNumber"));
        // With throwing on, a list entry that is not a number raises an exception instead of being
        // skipped as in listsSkipWhatIsNotANumber.
        assertThrows(ResultNotFoundException.class, () -> ConfigUtils.getIntegerList("app.hosts"));
    }

    @Test
    void missingRequiredFileFailsButOptionalFileIsSkipped() {
        ConfigUtils.setPropertiesFilePath(List.of(new ConfigFile("config.properties"), new ConfigFile("absent.properties", true)));
        assertEquals("commons", ConfigUtils.getString("app.name"));

        // A missing required file blanks every key, even those in the present config.properties,
        // and the getString overload taking true throws instead of returning null.
        ConfigUtils.setPropertiesFilePath(List.of(new ConfigFile("config.properties"), new ConfigFile("absent.properties")));
        assertNull(ConfigUtils.getString("app.name"));
        assertThrows(ResultNotFoundException.class, () -> ConfigUtils.getString("app.name", true));

        ConfigUtils.setPropertiesFilePath("absent.properties");
        assertNull(ConfigUtils.getString("app.name"));
        assertThrows(ResultNotFoundException.class, () -> ConfigUtils.getString("app.name", true));
        // An empty file list is refused.
        assertThrows(IllegalArgumentException.class, () -> ConfigUtils.setPropertiesFilePath(new String[0]));
    }
}
