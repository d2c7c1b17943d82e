package com.cydetra.commons.spring.boot.autoconfigure.kafka;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The Kafka client properties, under commons.kafka.properties; the configuration decrypts their values.
 */
@ConfigurationProperties(prefix = "commons.kafka")
public class KafkaProperties {

    /**
     * Keys under commons.kafka.properties, such as bootstrap.servers, are client property names,
     * and the values may be encrypted.
     */
    private Map<String, String> properties;

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(final Map<String, String> properties) {
        this.properties = properties;
    }
}
