/*
 * Binds the commons.storage.* settings. The setters for endPoint, accessKey, secretKey and
 * confPath pass the raw value through AESUtils.decrypt before storing it, so configuration holds
 * encrypted text and the getters return plaintext. type and disableCert are stored as given.
 */
package com.cydetra.commons.spring.boot.autoconfigure.storage;

import com.cydetra.commons.encoder.AESUtils;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "commons.storage")
public class StorageProperties {

    private String type;
    private String endPoint;
    private String accessKey;
    private String secretKey;
    private String confPath;
    /**
     * Boxed, so an unset property stays null instead of becoming false.
     */
    private Boolean disableCert;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        // Any caller of this setter, not only property binding, must pass encrypted text, since
        // the value is always decrypted before being kept.
        this.endPoint = AESUtils.decrypt(endPoint);
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = AESUtils.decrypt(accessKey);
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = AESUtils.decrypt(secretKey);
    }

    public String getConfPath() {
        return confPath;
    }

    public void setConfPath(String confPath) {
        this.confPath = AESUtils.decrypt(confPath);
    }

    public Boolean getDisableCert() {
        return disableCert;
    }

    public void setDisableCert(Boolean disableCert) {
        this.disableCert = disableCert;
    }
}
