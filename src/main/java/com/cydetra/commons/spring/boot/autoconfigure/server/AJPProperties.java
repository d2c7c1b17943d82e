/*
 * Settings bound from commons.server.ajp for an AJP connector, defaulting to protocol AJP/1.3 and
 * port 8009. The protocol and the secret pass through AESUtils.decrypt in their setters, so either
 * may be written as ENC(...).
 */
package com.cydetra.commons.spring.boot.autoconfigure.server;

import com.cydetra.commons.encoder.AESUtils;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The AJP connector of the embedded Tomcat, under commons.server.ajp.
 */
@ConfigurationProperties(prefix = "commons.server.ajp")
public class AJPProperties {

    /**
     * Stays null when nothing is bound, so a caller has to tell null apart from false.
     */
    private Boolean enabled;
    /**
     * These defaults come from field initializers and are kept only when binding never calls the
     * setter; decryption happens only in setProtocol.
     */
    private String protocol = "AJP/1.3";
    private Integer port = 8009;
    private String secret;
    private Boolean isSecretRequired;
    private Map<String, String> properties;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(final Boolean enabled) {
        this.enabled = enabled;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(final String protocol) {
        this.protocol = AESUtils.decrypt(protocol);
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(final Integer port) {
        this.port = port;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(final String secret) {
        // The getter hands out plain text; a value not wrapped in ENC(...) is stored unchanged,
        // and a wrapped one fails with IllegalStateException when AES_KEY is missing.
        this.secret = AESUtils.decrypt(secret);
    }

    public Boolean getIsSecretRequired() {
        return isSecretRequired;
    }

    public void setIsSecretRequired(final Boolean isSecretRequired) {
        this.isSecretRequired = isSecretRequired;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(final Map<String, String> properties) {
        this.properties = properties;
    }
}
