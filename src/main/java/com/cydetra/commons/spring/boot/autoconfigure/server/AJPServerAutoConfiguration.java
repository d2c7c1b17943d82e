/*
 * Supplies the embedded Tomcat factory with an extra AJP connector built from the
 * commons.server.ajp settings. It is active only when commons.server.ajp.enabled is exactly true.
 * Running before ServletWebServerFactoryAutoConfiguration means this factory bean exists first, so
 * Spring Boot backs off from creating its own Tomcat factory.
 */
package com.cydetra.commons.spring.boot.autoconfigure.server;

import com.cydetra.commons.lang.MapUtils;

import org.apache.catalina.connector.Connector;
import org.apache.commons.lang.BooleanUtils;
import org.apache.coyote.ajp.AjpNioProtocol;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.web.servlet.ServletWebServerFactoryAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(TomcatServletWebServerFactory.class)
@EnableConfigurationProperties(AJPProperties.class)
@AutoConfigureBefore(ServletWebServerFactoryAutoConfiguration.class)
@ConditionalOnProperty(prefix = "commons.server.ajp", name = "enabled", havingValue = "true")
public class AJPServerAutoConfiguration {

    @Bean
    public TomcatServletWebServerFactory registerConnector(final AJPProperties ajpProperties) {
        final var tomcat = new TomcatServletWebServerFactory();
        // The configured protocol must produce an AjpNioProtocol handler, because
        // enableOrDisableSecret casts the handler to that type.
        final var ajpConnector = new Connector(ajpProperties.getProtocol());
        enableOrDisableSecret(ajpProperties, ajpConnector);
        ajpConnector.setPort(ajpProperties.getPort());

        // Each map entry is passed to Connector.setProperty as a name and value pair. An empty or
        // absent map adds nothing.
        if (MapUtils.isNotEmpty(ajpProperties.getProperties())) {
            ajpProperties.getProperties().forEach((property, value) -> ajpConnector.setProperty(property, value));
        }

        tomcat.addAdditionalTomcatConnectors(ajpConnector);

        return tomcat;
    }

    private void enableOrDisableSecret(final AJPProperties ajpProperties, final Connector ajpConnector) {
        final var protocol = (AjpNioProtocol) ajpConnector.getProtocolHandler();
        // Only an explicit false disables the secret requirement; null keeps it
        if (BooleanUtils.isFalse(ajpProperties.getIsSecretRequired())) {
            protocol.setSecretRequired(ajpProperties.getIsSecretRequired());
        } else {
            // Unless the flag is explicitly false, the configured secret is handed to the
            // protocol, and the secret-required flag keeps the protocol's own setting.
            protocol.setSecret(ajpProperties.getSecret());
        }
    }
}
