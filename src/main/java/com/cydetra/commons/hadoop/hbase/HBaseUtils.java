package com.cydetra.commons.hadoop.hbase;

import com.cydetra.commons.io.IOUtils;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hbase.HBaseConfiguration;

public class HBaseUtils {

    /**
     * Static helpers only, so it is never instantiated.
     */
    private HBaseUtils() {
    }

    /**
     * @param confPath the folder that holds hbase-site.xml
     * @return the HBase configuration, its defaults overridden by the hbase-site.xml of the folder
     */
    public static Configuration getConfigurationBySiteXml(final String confPath) {
        final Configuration configuration = HBaseConfiguration.create();
        // A folder given with or without a trailing separator both work: "/etc/hbase" reads
        // "/etc/hbase/hbase-site.xml".
        configuration.addResource(new Path(IOUtils.appendFileSeparator(confPath) + "hbase-site.xml"));
        return configuration;
    }
}
