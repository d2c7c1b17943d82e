/*
 * Registers a LocalStorageSystem when commons.storage.type is local. Unlike the other storage
 * configurations, it is guarded on the absence of any StorageSystem bean rather than on classpath
 * classes. The bean needs none of the bound properties.
 */
package com.cydetra.commons.spring.boot.autoconfigure.storage;

import com.cydetra.commons.storage.LocalStorageSystem;
import com.cydetra.commons.storage.StorageSystem;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnMissingBean({ StorageSystem.class })
@EnableConfigurationProperties(StorageProperties.class)
@ConditionalOnProperty(prefix = "commons.storage", name = "type", havingValue = "local")
public class LocalStorageAutoConfiguration {

    @Bean
    public LocalStorageSystem localStorageSystem() {
        return new LocalStorageSystem();
    }
}
