/*
 * Wires an S3-backed SimpleStorageSystem when commons.storage.type is s3 and S3Client is on the
 * classpath. An S3Client is built from the decrypted endpoint and credentials plus the disableCert
 * flag, unless one already exists. That client is then passed to the storage system bean.
 */
package com.cydetra.commons.spring.boot.autoconfigure.storage;

import com.cydetra.commons.storage.StorageSystem;
import com.cydetra.commons.storage.s3.S3Client;
import com.cydetra.commons.storage.s3.SimpleStorageSystem;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass({ StorageSystem.class, S3Client.class })
@EnableConfigurationProperties(StorageProperties.class)
@ConditionalOnProperty(prefix = "commons.storage", name = "type", havingValue = "s3")
public class S3AutoConfiguration {

    @Bean
    @ConditionalOnMissingBean({ S3Client.class })
    public S3Client s3Client(StorageProperties properties) {
        // disableCert is a Boolean passed as is, so it arrives as null when the property is
        // absent; what null means is decided inside S3Client.
        return new S3Client(properties.getEndPoint(), properties.getAccessKey(), properties.getSecretKey(),
                properties.getDisableCert());
    }

    @Bean
    public SimpleStorageSystem simpleStorageSystem(S3Client s3Client) {
        return new SimpleStorageSystem(s3Client);
    }
}
