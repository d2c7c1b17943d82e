/*
 * Keeps the endpoint, access key and secret key of a MinIO server, each passed once to the
 * constructor and stored unchecked.
 */
package com.cydetra.commons.storage.minio;

/**
 * A client of a MinIO server.
 */
public class MinioClient {

    private final String endPoint;
    private final String accessKey;
    private final String secretKey;

    public MinioClient(final String endPoint, final String accessKey, final String secretKey) {
        this.endPoint = endPoint;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }
}
