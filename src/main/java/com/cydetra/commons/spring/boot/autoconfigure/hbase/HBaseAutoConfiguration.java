/*
 * Registers up to three HBase client beans from the commons.hbase settings, and only when
 * HBaseClient and HBaseConfiguration are on the classpath. Each bean has its own property gate: a
 * native HBaseClient needs confPath, a PhoenixClient needs phoenix.url, and an HBaseRestClient
 * needs restUrl. Any of the three is skipped when the application already defines a bean of that
 * type. The native and REST clients receive the same namespace value.
 */
package com.cydetra.commons.spring.boot.autoconfigure.hbase;

import com.cydetra.commons.hadoop.hbase.HBaseClient;
import com.cydetra.commons.hadoop.hbase.HBaseUtils;
import com.cydetra.commons.hadoop.hbase.rest.HBaseRestClient;
import com.cydetra.commons.hadoop.phoenix.PhoenixClient;
import com.cydetra.commons.unit.Duration;

import java.util.Properties;

import org.apache.commons.collections4.MapUtils;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass({HBaseClient.class, HBaseConfiguration.class})
@EnableConfigurationProperties(HBaseProperties.class)
public class HBaseAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean(HBaseClient.class)
    @ConditionalOnProperty(prefix = "commons.hbase", name = "confPath")
    public HBaseClient hBaseClient(final HBaseProperties hBaseProperties) {
        // The ConditionalOnProperty above ensures confPath is present here, because the bean is
        // skipped when the property is absent or set to false.
        final var conf = HBaseUtils.getConfigurationBySiteXml(hBaseProperties.getConfPath());
        final Duration maxIdleTime;

        // An unset maxIdleTime falls back to Duration.seconds(10). A configured 30 becomes
        // Duration.seconds(30), so the property is read as a count of seconds.
        if (hBaseProperties.getMaxIdleTime() == null) {
            maxIdleTime = Duration.seconds(10);
        } else {
            maxIdleTime = Duration.seconds(hBaseProperties.getMaxIdleTime());
        }

        final Duration cleanIntervalTime;

        // The cleanup interval is defaulted the same way: unset gives Duration.seconds(60).
        if (hBaseProperties.getCleanIntervalTime() == null) {
            cleanIntervalTime = Duration.seconds(60);
        } else {
            cleanIntervalTime = Duration.seconds(hBaseProperties.getCleanIntervalTime());
        }
        return new HBaseClient(conf, hBaseProperties.getNamespace(), maxIdleTime, cleanIntervalTime);
    }

    @Bean
    @ConditionalOnMissingBean(PhoenixClient.class)
    @ConditionalOnProperty(prefix = "commons.hbase.phoenix", name = "url")
    public PhoenixClient phoenixClient(final HBaseProperties hBaseProperties) {
        final var phoenixProperties = hBaseProperties.getPhoenix();
        final Properties properties = MapUtils.toProperties(phoenixProperties.getProperties());

        return new PhoenixClient(phoenixProperties.getUrl(), properties);
    }

    @Bean
    @ConditionalOnMissingBean(HBaseRestClient.class)
    @ConditionalOnProperty(prefix = "commons.hbase", name = "restUrl")
    public HBaseRestClient hBaseRestClient(final HBaseProperties hBaseProperties) {
        return new HBaseRestClient(hBaseProperties.getRestUrl(), hBaseProperties.getNamespace());
    }
}
