/*
 * A StorageSystem implementation that keeps the HdfsClient given to its constructor in a final
 * field and declares no methods.
 */
package com.cydetra.commons.hadoop;

import com.cydetra.commons.storage.StorageSystem;

/**
 * The storage system on HDFS.
 */
public class HdfsStorageSystem implements StorageSystem {

    private final HdfsClient hdfsClient;

    public HdfsStorageSystem(final HdfsClient hdfsClient) {
        this.hdfsClient = hdfsClient;
    }
}
