package com.cydetra.commons.encoder;

import com.cydetra.commons.configuration.ConfigUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts configuration values written as <code>ENC(&lt;base64&gt;)</code>: AES/CBC/PKCS5Padding, the 16 byte IV
 * followed by the cipher text. The key is read, as base64, from the configuration key {@value #KEY_PROPERTY}.
 */
public class AESUtils {

    /**
     * This key is read through getPlainString, so its own value is never decrypted.
     */
    public static final String KEY_PROPERTY = "AES_KEY";

    private static final String PREFIX = "ENC(";
    private static final String SUFFIX = ")";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private AESUtils() {}

    /**
     * @param value a configuration value
     * @return the decrypted text of an <code>ENC(...)</code> value, any other value unchanged.
     */
    public static String decrypt(final String value) {
        // Only values wrapped exactly in ENC( and ) are decrypted. Null and all other values
        // return unchanged.
        if (value == null || !value.startsWith(PREFIX) || !value.endsWith(SUFFIX)) {
            return value;
        }
        // A missing key fails even for callers that asked not to throw. ConfigUtils catches the
        // failure and applies its own rule.
        final String key = ConfigUtils.getPlainString(KEY_PROPERTY, false);
        if (key == null) {
            throw new IllegalStateException("Could not decrypt value: " + KEY_PROPERTY + " is not configured");
        }
        try {
            // The decoded bytes hold the IV followed by the cipher text. Example: 48 bytes give a
            // 16-byte IV and 32 bytes of cipher text. Fewer than 16 bytes give a negative length,
            // and doFinal rejects it with IllegalArgumentException.
            final byte[] data = Base64.getDecoder().decode(value.substring(PREFIX.length(), value.length() - SUFFIX.length()).trim());
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key must decode to 16, 24 or 32 bytes, or init throws InvalidKeyException.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key.trim()), "AES"),
                new IvParameterSpec(Arrays.copyOf(data, IV_LENGTH)));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("Could not decrypt value", e);
        }
    }
}
