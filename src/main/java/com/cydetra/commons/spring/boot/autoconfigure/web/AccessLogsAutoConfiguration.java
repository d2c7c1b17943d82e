/*
 * Adds a Logback access-log valve to the embedded Tomcat when Logback's Tomcat valve class is
 * present. When Spring Boot applies the customizer to the Tomcat factory, the lambda creates a
 * LogbackValve. It applies the file name and async flag from AccessLogsProperties, substituting
 * defaults for unset values, and registers the valve on the web application context.
 */
package com.cydetra.commons.spring.boot.autoconfigure.web;

import ch.qos.logback.access.tomcat.LogbackValve;

import com.cydetra.commons.lang.StringUtils;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass({ LogbackValve.class })
@EnableConfigurationProperties(AccessLogsProperties.class)
public class AccessLogsAutoConfiguration {

    /**
     * 自定义容器的访问日志
     */
    @Bean
    public WebServerFactoryCustomizer<TomcatServletWebServerFactory> accessLogsCustomizer(
            AccessLogsProperties accessLogsProperties) {
        return factory -> {
            LogbackValve logbackValve = new LogbackValve();

            // When StringUtils.isEmpty reports the configured name empty, the valve falls back to
            // logback-access.xml.
            if (StringUtils.isEmpty(accessLogsProperties.getFilename())) {
                logbackValve.setFilename("logback-access.xml");
            } else {
                logbackValve.setFilename(accessLogsProperties.getFilename());
            }

            // Only an explicit false turns async support off; an unset property leaves it on.
            if (accessLogsProperties.getAsyncSupported() == null) {
                logbackValve.setAsyncSupported(true);
            } else {
                logbackValve.setAsyncSupported(accessLogsProperties.getAsyncSupported());
            }

            factory.addContextValves(logbackValve);
        };
    }
}
