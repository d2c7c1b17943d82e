/*
 * Creates one KafkaClient from the map bound under commons.kafka.properties. It is active only
 * when KafkaClient and Kafka's Producer are on the classpath,
 * commons.kafka.properties.bootstrap.servers is set, and no KafkaClient bean exists yet.
 */
package com.cydetra.commons.spring.boot.autoconfigure.kafka;

import com.cydetra.commons.encoder.AESUtils;
import com.cydetra.commons.hadoop.kafka.KafkaClient;

import java.util.Map;
import java.util.Properties;

import org.apache.kafka.clients.producer.Producer;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnMissingBean(KafkaClient.class)
@ConditionalOnClass({KafkaClient.class, Producer.class})
@ConditionalOnProperty(prefix = "commons.kafka.properties", name = "bootstrap.servers")
@EnableConfigurationProperties(KafkaProperties.class)
public class KafkaAutoConfiguration {

    @Bean
    public KafkaClient kafkaClient(final KafkaProperties kafkaProperties) {
        final var properties = new Properties();

        // Keys are copied unchanged, but every value goes through AESUtils.decrypt. Values such as
        // bootstrap.servers must therefore be written in the form decrypt accepts.
        for (final Map.Entry<String, String> property : kafkaProperties.getProperties().entrySet()) {
            properties.setProperty(property.getKey(), AESUtils.decrypt(property.getValue()));
        }

        return new KafkaClient(properties);
    }
}
