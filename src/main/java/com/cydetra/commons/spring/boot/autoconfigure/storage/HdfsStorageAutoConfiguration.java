/*
 * Builds an HDFS-backed storage system when commons.storage.type is hdfs and both StorageSystem
 * and HdfsClient are on the classpath. A Hadoop Configuration is assembled from core-site.xml and
 * hdfs-site.xml under the configured directory and wrapped in an HdfsClient, unless the
 * application already defines one. That client is then injected into the HdfsStorageSystem bean.
 */
package com.cydetra.commons.spring.boot.autoconfigure.storage;

import com.cydetra.commons.hadoop.HdfsClient;
import com.cydetra.commons.hadoop.HdfsStorageSystem;
import com.cydetra.commons.storage.StorageSystem;

import org.apache.hadoop.fs.LocalFileSystem;
import org.apache.hadoop.fs.Path;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass({ StorageSystem.class, HdfsClient.class })
@EnableConfigurationProperties(StorageProperties.class)
@ConditionalOnProperty(prefix = "commons.storage", name = "type", havingValue = "hdfs")
public class HdfsStorageAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean({ HdfsClient.class })
    public HdfsClient hdfsClient(StorageProperties properties) {
        final org.apache.hadoop.conf.Configuration conf = new org.apache.hadoop.conf.Configuration();

        // The path is built by plain concatenation, so confPath must end with a separator:
        // "/etc/hadoop/" gives "/etc/hadoop/core-site.xml", while "/etc/hadoop" gives
        // "/etc/hadoopcore-site.xml".
        conf.addResource(new Path(properties.getConfPath() + "core-site.xml"));
        conf.addResource(new Path(properties.getConfPath() + "hdfs-site.xml"));
        // Maps the file: scheme explicitly to Hadoop's LocalFileSystem by class name.
        conf.set("fs.file.impl", LocalFileSystem.class.getName());

        return new HdfsClient(conf);
    }

    // Carries no missing-bean guard, so it is created whenever the class-level conditions hold.
    @Bean
    public HdfsStorageSystem hdfsStorageSystem(HdfsClient hdfsClient) {
        return new HdfsStorageSystem(hdfsClient);
    }
}
