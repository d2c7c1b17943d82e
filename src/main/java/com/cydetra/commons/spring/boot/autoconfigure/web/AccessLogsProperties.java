/*
 * Holds the commons.accesslog settings: the Logback access configuration file name and the valve's
 * async flag. Both stay null when unset, and AccessLogsAutoConfiguration replaces them with its
 * defaults.
 */
package com.cydetra.commons.spring.boot.autoconfigure.web;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "commons.accesslog")
public class AccessLogsProperties {

    private String filename;
    private Boolean asyncSupported;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Boolean getAsyncSupported() {
        return asyncSupported;
    }

    public void setAsyncSupported(Boolean asyncSupported) {
        this.asyncSupported = asyncSupported;
    }

}
