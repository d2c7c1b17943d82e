/*
 * Holds the single commons.javamelody.interfacePointcut setting. Setting it switches on
 * JavaMelodyAutoConfigurationAddon, which reads it back as the monitored interface's name.
 */
package com.cydetra.commons.spring.boot.autoconfigure.monitoring;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "commons.javamelody")
public class JavaMelodyProperties {

    private String interfacePointcut;

    public String getInterfacePointcut() {
        return interfacePointcut;
    }

    public void setInterfacePointcut(final String interfacePointcut) {
        this.interfacePointcut = interfacePointcut;
    }
}
