package com.cydetra.commons.http;

import com.cydetra.commons.unit.Duration;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import org.apache.http.Header;

/**
 * Setters return the same instance so configuration can be chained before the response is read.
 */
public interface HttpRequest {

    /**
     *  Used to add a custom header to the request
     *
     * @param name the header key
     * @param value the header value
     * @return The current HttpRequest instance.
     */
    HttpRequest addHeader(String name, String value);

    /**
     *  Used to set this request to ignore all SSL errors. Useful in cases where a correctly set up SSL certificate
     *  is not available on the remote server.
     *
     * @return The current HttpRequest instance.
     */
    HttpRequest ignoreCertificateErrors();

    /**
     *  Used to set the HTTP socket timeout
     *
     * @param connectionTimeout the connection timeout
     * @return The current HttpRequest instance.
     */
    HttpRequest setConnectionTimeout(Duration connectionTimeout);

    /**
     *  Used to enable or disable the timeout entirely
     *
     * @param enableTimeout enable timeout boolean
     * @return The current HttpRequest instance.
     */
    HttpRequest setEnableTimeout(boolean enableTimeout);

    /**
     *  Used to set use a proxy for the request
     *
     * @param proxyHostname The target proxy hostname
     * @param proxyPort The target proxy port
     * @return The current HttpRequest instance.
     */
    HttpRequest setProxy(String proxyHostname, Integer proxyPort);

    /**
     * used to set a specific keystore that contains the proper certificates to use for this request
     *
     * @param keystore The keystore file, eg. keystore.jks
     * @param password The keystore password
     * @return The current HttpRequest instance.
     */
    HttpRequest setKeystore(File keystore, String password);

    /**
     * The body readers throw IllegalHttpStatusException, which carries the status code, when the
     * response status is rejected.
     */
    byte[] getByteArray() throws IllegalHttpStatusException;

    BufferedImage getImage() throws IllegalHttpStatusException;

    String getString() throws IllegalHttpStatusException;

    String getReasonPhrase();

    /**
     * Returns a single value for the named header. The list overload returns every value for that
     * name.
     */
    String getResponseHeader(String name);
    
    List<String> getResponseHeaders(String name);

    /**
     * All response headers, regardless of name.
     */
    Header[] getResponseHeaders();

    int getStatusCode();
    
}
