package com.cydetra.commons.hadoop.hbase.rest;

/**
 * A client of the HBase REST server.
 */
public class HBaseRestClient {

    private final String restUrl;
    private final String namespace;

    /**
     * Keeps the REST URL and namespace as given, with no check.
     */
    public HBaseRestClient(final String restUrl, final String namespace) {
        this.restUrl = restUrl;
        this.namespace = namespace;
    }
}
