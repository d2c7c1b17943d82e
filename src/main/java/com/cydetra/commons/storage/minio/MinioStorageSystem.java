/*
 * Implements StorageSystem on MinIO by holding the MinioClient passed to its constructor, stored
 * as given.
 */
package com.cydetra.commons.storage.minio;

import com.cydetra.commons.storage.StorageSystem;

/**
 * The storage system on MinIO.
 */
public class MinioStorageSystem implements StorageSystem {

    private final MinioClient minioClient;

    public MinioStorageSystem(final MinioClient minioClient) {
        this.minioClient = minioClient;
    }
}
