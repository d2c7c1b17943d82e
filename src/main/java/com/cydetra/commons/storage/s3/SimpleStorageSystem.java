/*
 * Implements StorageSystem on S3 by holding the S3Client passed to its constructor, stored as
 * given.
 */
package com.cydetra.commons.storage.s3;

import com.cydetra.commons.storage.StorageSystem;

/**
 * The storage system on S3.
 */
public class SimpleStorageSystem implements StorageSystem {

    private final S3Client s3Client;

    public SimpleStorageSystem(final S3Client s3Client) {
        this.s3Client = s3Client;
    }
}
