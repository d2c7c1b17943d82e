/*
 * Holds the commons.redis.expiry map of cache name to lifetime in minutes, which
 * RedisAutoConfigurationAddon turns into per-cache entry TTLs.
 */
package com.cydetra.commons.spring.boot.autoconfigure.redis;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "commons.redis")
public class RedisCacheProperties {

    private Map<String, Long> expiry;

    public Map<String, Long> getExpiry() {
        return expiry;
    }

    public void setExpiry(final Map<String, Long> expiry) {
        this.expiry = expiry;
    }
}
