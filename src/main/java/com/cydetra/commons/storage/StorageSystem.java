package com.cydetra.commons.storage;

/**
 * A place where files are stored: the local file system, HDFS, MinIO or S3. An application has one.
 */
public interface StorageSystem {
}
