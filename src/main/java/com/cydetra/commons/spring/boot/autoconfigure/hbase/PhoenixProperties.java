/*
 * Bean holding the Phoenix JDBC URL and extra connection properties; the URL is decrypted when it
 * is set if written as ENC(...), while the properties map is stored as given.
 */
package com.cydetra.commons.spring.boot.autoconfigure.hbase;

import com.cydetra.commons.encoder.AESUtils;

import java.util.Map;

/**
 * The Phoenix JDBC settings, under commons.hbase.phoenix.
 */
public class PhoenixProperties {

    private String url;
    private Map<String, String> properties;

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = AESUtils.decrypt(url);
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(final Map<String, String> properties) {
        this.properties = properties;
    }
}
