/*
 * Binds the commons.hbase settings that HBaseAutoConfiguration reads. The namespace, confPath and
 * restUrl setters pass their input through AESUtils.decrypt before storing it, so configuration
 * must supply those three in the form decrypt expects. The getters return the stored results
 * unchanged. The numeric fields and the nested phoenix block are stored as given.
 */
package com.cydetra.commons.spring.boot.autoconfigure.hbase;

import com.cydetra.commons.encoder.AESUtils;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "commons.hbase")
public class HBaseProperties {

    private String namespace;
    private String confPath;
    /**
     * Both timing fields are boxed so that null marks them as unset, which lets the
     * auto-configuration apply its 10 and 60 second defaults.
     */
    private Integer maxIdleTime;
    private Integer cleanIntervalTime;
    private PhoenixProperties phoenix;
    private String restUrl;

    public String getNamespace() {
        return this.namespace;
    }

    public void setNamespace(final String namespace) {
        this.namespace = AESUtils.decrypt(namespace);
    }

    public String getConfPath() {
        return this.confPath;
    }

    public void setConfPath(final String confPath) {
        this.confPath = AESUtils.decrypt(confPath);
    }

    public Integer getMaxIdleTime() {
        return this.maxIdleTime;
    }

    public void setMaxIdleTime(final Integer maxIdleTime) {
        this.maxIdleTime = maxIdleTime;
    }

    public Integer getCleanIntervalTime() {
        return this.cleanIntervalTime;
    }

    public void setCleanIntervalTime(final Integer cleanIntervalTime) {
        this.cleanIntervalTime = cleanIntervalTime;
    }

    public PhoenixProperties getPhoenix() {
        return phoenix;
    }

    public void setPhoenix(PhoenixProperties phoenix) {
        this.phoenix = phoenix;
    }

    public String getRestUrl() {
        return restUrl;
    }

    public void setRestUrl(String restUrl) {
        this.restUrl = AESUtils.decrypt(restUrl);
    }
}
