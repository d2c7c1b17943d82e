package com.cydetra.commons.storage.s3;

/**
 * A client of an S3 server; disableCert turns off the check of its certificate.
 */
public class S3Client {

    private final String endPoint;
    private final String accessKey;
    private final String secretKey;
    private final Boolean disableCert;

    /**
     * disableCert is a Boolean and so may be null. All values are kept as given, with no checks.
     */
    public S3Client(final String endPoint, final String accessKey, final String secretKey, final Boolean disableCert) {
        this.endPoint = endPoint;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.disableCert = disableCert;
    }
}
