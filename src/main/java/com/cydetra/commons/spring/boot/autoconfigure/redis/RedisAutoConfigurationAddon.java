/*
 * Builds a Redis-backed CacheManager in which named caches get their own entry lifetimes, taken
 * from the commons.redis.expiry map of cache name to minutes. It applies only when that map is
 * bound, a RedisConnectionFactory bean exists, and no other CacheManager is defined. Ordering
 * after Spring Boot's RedisAutoConfiguration lets the connection-factory check see the factory
 * that configuration registers. Caches not named in the map use the default Redis cache
 * configuration.
 */
package com.cydetra.commons.spring.boot.autoconfigure.redis;

import com.cydetra.commons.lang.MapUtils;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.cache.CacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.data.redis.cache.RedisCacheConfiguration;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.connection.RedisConnectionFactory;

@Configuration
@Conditional(RedisAutoConfigurationAddon.OnExpiryCondition.class)
@AutoConfigureAfter(RedisAutoConfiguration.class)
@ConditionalOnMissingBean(CacheManager.class)
@ConditionalOnBean(RedisConnectionFactory.class)
@EnableConfigurationProperties(RedisCacheProperties.class)
public class RedisAutoConfigurationAddon {

    @Bean
    public CacheManager cacheManager(final RedisConnectionFactory redisConnectionFactory, final RedisCacheProperties redisCacheProperties) {
        final var cacheConfigurations = new HashMap<String, RedisCacheConfiguration>();
        // These defaults apply to any cache that has no entry in the expiry map.
        var cacheBuilder = RedisCacheManager.builder(redisConnectionFactory).cacheDefaults(RedisCacheConfiguration.defaultCacheConfig());

        if (redisCacheProperties != null && MapUtils.isNotEmpty(redisCacheProperties.getExpiry())) {
            for (final Map.Entry<String, Long> cacheNameAndTimeout : redisCacheProperties.getExpiry().entrySet()) {
                // Each entry becomes its own configuration. For example,
                // commons.redis.expiry.users=30 gives the users cache a 30-minute entry TTL.
                cacheConfigurations.put(cacheNameAndTimeout.getKey(), createCacheConfiguration(cacheNameAndTimeout.getValue()));
            }

            // The per-cache settings are handed over only when the map is non-empty, so the named
            // caches use them instead of the defaults.
            cacheBuilder = cacheBuilder.withInitialCacheConfigurations(cacheConfigurations);
        }

        return cacheBuilder.build();
    }

    private RedisCacheConfiguration createCacheConfiguration(final long timeoutInMinutes) {
        return RedisCacheConfiguration.defaultCacheConfig().entryTtl(Duration.ofMinutes(timeoutInMinutes));
    }

    /** Matches when commons.redis.expiry names at least one cache. */
    static class OnExpiryCondition implements Condition {
        @Override
        public boolean matches(final ConditionContext context, final AnnotatedTypeMetadata metadata) {
            // Conditions run before beans are created, so the map is bound straight from the
            // environment rather than read through RedisCacheProperties.
            return Binder.get(context.getEnvironment()).bind("commons.redis.expiry", Bindable.mapOf(String.class, Long.class)).isBound();
        }
    }
}
