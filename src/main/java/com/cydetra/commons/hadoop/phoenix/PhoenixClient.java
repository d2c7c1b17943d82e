/*
 * Holds a JDBC URL and connection properties, both given once to the constructor and kept in final
 * fields.
 */
package com.cydetra.commons.hadoop.phoenix;

import java.util.Properties;

/**
 * A JDBC client of Apache Phoenix.
 */
public class PhoenixClient {

    private final String url;
    private final Properties properties;

    public PhoenixClient(final String url, final Properties properties) {
        this.url = url;
        this.properties = properties;
    }
}
