package com.cydetra.commons.hadoop.kafka;

import java.util.Properties;

/**
 * A Kafka client, configured by the Kafka client properties.
 */
public class KafkaClient {

    private final Properties properties;

    /**
     * The properties are stored as given, not copied, so later changes to them show here.
     */
    public KafkaClient(final Properties properties) {
        this.properties = properties;
    }
}
