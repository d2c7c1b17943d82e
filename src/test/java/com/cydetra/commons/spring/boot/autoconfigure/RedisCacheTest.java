/*
 * Checks that RedisAutoConfigurationAddon, loaded beside Spring Boot's Redis auto-configuration
 * with the connection settings from redis.properties, registers a CacheManager only when a
 * commons.redis.expiry entry is present. It also checks that entries in a cache named there get a
 * time-to-live, while entries in other caches get none. Each test builds its own
 * ApplicationContextRunner against the live server. The first test writes through the CacheManager
 * and reads the results back with StringRedisTemplate.
 */
package com.cydetra.commons.spring.boot.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import com.cydetra.commons.spring.boot.autoconfigure.redis.RedisAutoConfigurationAddon;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.cache.CacheManager;
import org.springframework.data.redis.core.StringRedisTemplate;

/** Cache expiry per cache, on the Redis that scripts/test-servers.sh starts (redis.properties). */
class RedisCacheTest {

    /**
     * Loads /redis.properties from the test classpath and turns every entry into the "key=value"
     * form that withPropertyValues expects. Key order does not matter. A missing resource makes
     * load fail on a null stream.
     */
    private static String[] redisSettings() throws IOException {
        Properties settings = new Properties();
        try (InputStream input = RedisCacheTest.class.getResourceAsStream("/redis.properties")) {
            settings.load(input);
        }
        return settings.stringPropertyNames().stream().map(key -> key + "=" + settings.getProperty(key)).toArray(String[]::new);
    }

    @Test
    void cachesNamedInExpiryStoreEntriesWithThatExpiry() throws IOException {
        new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(RedisAutoConfiguration.class, RedisAutoConfigurationAddon.class))
            .withPropertyValues(redisSettings())
            .withPropertyValues("commons.redis.expiry.shortLived=2")
            .run(context -> {
                CacheManager cacheManager = context.getBean(CacheManager.class);
                StringRedisTemplate redis = context.getBean(StringRedisTemplate.class);
                // Removes keys that earlier runs left on the shared server in both caches, so each
                // put starts fresh. The "cacheName::key" layout used here and in getExpire below
                // is Spring Data Redis's default key prefix.
                redis.delete(redis.keys("*Lived::*"));
                cacheManager.getCache("shortLived").put("answer", "42");
                cacheManager.getCache("longLived").put("answer", "43");

                assertThat(cacheManager.getCache("shortLived").get("answer").get()).isEqualTo("42");
                // getExpire answers in seconds. For the value 2, a remaining life of 60 to 120
                // seconds is accepted, which rules out reading the value as seconds.
                assertThat(redis.getExpire("shortLived::answer")).isBetween(60L, 120L);
                // Redis reports -1 for a key that exists without an expiry, so longLived, which is
                // absent from the expiry settings, keeps entries indefinitely.
                assertThat(redis.getExpire("longLived::answer")).isEqualTo(-1L);
            });
    }

    @Test
    void nothingIsConfiguredWithoutExpiry() throws IOException {
        // RedisAutoConfiguration alone creates no CacheManager, so this shows that the addon
        // contributes none when no expiry property is set.
        new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(RedisAutoConfiguration.class, RedisAutoConfigurationAddon.class))
            .withPropertyValues(redisSettings())
            .run(context -> assertThat(context).doesNotHaveBean(CacheManager.class));
    }
}
