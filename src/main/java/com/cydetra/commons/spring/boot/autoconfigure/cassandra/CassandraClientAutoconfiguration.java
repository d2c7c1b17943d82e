/*
 * Exposes a CqlClient bean wrapping the CqlSession, created only when a CqlSession bean exists and
 * after Spring Boot's Cassandra auto-configuration has run, so that a session built there is
 * visible. A CqlClient defined by the application takes precedence.
 */
package com.cydetra.commons.spring.boot.autoconfigure.cassandra;

import com.cydetra.commons.configuration.ConfigUtils;
import com.cydetra.commons.jdbc.cql.CqlClient;
import com.datastax.oss.driver.api.core.CqlSession;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.cassandra.CassandraAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.cassandra.core.CassandraAdminOperations;

@Configuration
@ConditionalOnClass({CqlSession.class, CassandraAdminOperations.class})
@ConditionalOnBean(CqlSession.class)
@AutoConfigureAfter(CassandraAutoConfiguration.class)
public class CassandraClientAutoconfiguration
{
    @ConditionalOnMissingBean
    @Bean
    public CqlClient cqlClient(CqlSession cassandraSession)
    {
        // Read through ConfigUtils rather than injected properties, with false passed as the
        // fallback; the result becomes the client's default allow-filtering setting, and the
        // chained setter returns the client itself.
        Boolean allowFiltering = ConfigUtils.getBoolean("cassandra.allow-filtering", false);
        return new CqlClient(cassandraSession).setDefaultAllowFiltering(allowFiltering);
    }
}
