package com.cydetra.commons.hadoop.hbase;

import com.cydetra.commons.unit.Duration;

import org.apache.hadoop.conf.Configuration;

/**
 * A client of HBase whose idle connections are closed after maxIdleTime, checked every cleanIntervalTime.
 */
public class HBaseClient {

    private final Configuration configuration;
    /**
     * The HBase namespace this client works in.
     */
    private final String namespace;
    private final Duration maxIdleTime;
    private final Duration cleanIntervalTime;

    /**
     * Keeps the settings as given; nothing is checked and no connection is opened here.
     */
    public HBaseClient(final Configuration configuration, final String namespace, final Duration maxIdleTime, final Duration cleanIntervalTime) {
        this.configuration = configuration;
        this.namespace = namespace;
        this.maxIdleTime = maxIdleTime;
        this.cleanIntervalTime = cleanIntervalTime;
    }
}
