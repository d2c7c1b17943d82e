/*
 * Adds a JavaMelody advisor that monitors beans implementing the interface named in
 * commons.javamelody.interfacePointcut. It applies only when that property is set and
 * MonitoredWithInterfacePointcut is on the classpath.
 */
package com.cydetra.commons.spring.boot.autoconfigure.monitoring;

import net.bull.javamelody.MonitoredWithInterfacePointcut;
import net.bull.javamelody.MonitoringSpringAdvisor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(MonitoredWithInterfacePointcut.class)
@ConditionalOnProperty(prefix = "commons.javamelody", name = "interfacePointcut")
@EnableConfigurationProperties(JavaMelodyProperties.class)
public class JavaMelodyAutoConfigurationAddon {

    @Bean
    public MonitoringSpringAdvisor monitoringSpringInterfaceAdvisor(final JavaMelodyProperties javaMelodyProperties) throws ClassNotFoundException {
        final var pointcut = new MonitoredWithInterfacePointcut();
        // If the configured name cannot be resolved as a class, the ClassNotFoundException
        // declared by this method propagates and the advisor bean is not created.
        pointcut.setInterfaceName(javaMelodyProperties.getInterfacePointcut());

        final var advisor = new MonitoringSpringAdvisor();
        advisor.setPointcut(pointcut);

        return advisor;
    }
}
