package com.cydetra.commons.hadoop;

import org.apache.hadoop.conf.Configuration;

/**
 * A client of the Hadoop file system that the configuration describes.
 */
public class HdfsClient {

    private final Configuration configuration;

    /**
     * The configuration is stored as given, without a null check.
     */
    public HdfsClient(final Configuration configuration) {
        this.configuration = configuration;
    }
}
