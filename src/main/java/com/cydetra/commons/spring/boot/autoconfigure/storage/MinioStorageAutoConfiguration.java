/*
 * Wires a MinIO-backed storage system when commons.storage.type is minio and MinioClient is on the
 * classpath. The endpoint and credentials from StorageProperties, already decrypted by its
 * setters, build a MinioClient unless one is already defined. MinioStorageSystem then wraps
 * whichever client the context holds.
 */
package com.cydetra.commons.spring.boot.autoconfigure.storage;

import com.cydetra.commons.storage.StorageSystem;
import com.cydetra.commons.storage.minio.MinioClient;
import com.cydetra.commons.storage.minio.MinioStorageSystem;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass({ StorageSystem.class, MinioClient.class })
@EnableConfigurationProperties(StorageProperties.class)
@ConditionalOnProperty(prefix = "commons.storage", name = "type", havingValue = "minio")
public class MinioStorageAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean(MinioClient.class)
    public MinioClient minioClient(StorageProperties properties) {
        // Each value is null if its property was never set, because the setter that fills the
        // field is then not called.
        return new MinioClient(properties.getEndPoint(), properties.getAccessKey(), properties.getSecretKey());
    }

    @Bean
    public MinioStorageSystem minioStorageSystem(MinioClient minioClient) {
        return new MinioStorageSystem(minioClient);
    }
}
