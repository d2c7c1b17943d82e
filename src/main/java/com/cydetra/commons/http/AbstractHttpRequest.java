/*
 * Builds and runs one HTTP call through Apache HttpClient, with each subclass supplying only the
 * method-specific request object. The setters record headers, timeout, proxy, keystore and
 * certificate handling in fields. getByteArray, getImage and getString then call executeRequest,
 * which attaches the headers, builds a fresh client from those fields, sends the request and
 * passes the response entity to a per-call handler. processResponse stores the status code, reason
 * phrase and headers on the instance before checking the status, so the response getters reflect
 * the most recent executed call.
 */
package com.cydetra.commons.http;

import com.cydetra.commons.Validate;
import com.cydetra.commons.configuration.ConfigUtils;
import com.cydetra.commons.lang.StringUtils;
import com.cydetra.commons.unit.Duration;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.config.RequestConfig.Builder;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
abstract class AbstractHttpRequest implements HttpRequest {
	
    /**
     * Fallback of 50 seconds expressed in milliseconds (50000). getTimeOut uses it only when there
     * is neither a valid per-request duration nor an HTTP_TIMEOUT configuration value.
     */
    public static final int DEFAULT_HTTP_TIMEOUT = Duration.seconds(50).toMilliseconds().intValue();
	
	private static final Logger logger = LoggerFactory.getLogger(AbstractHttpRequest.class);

    /**
     * Per-request override; when it is null or not valid, getTimeOut falls back to configuration.
     */
    private Duration connectionTimeout;
    /**
     * Starts true, so socket, connect and connection-request timeouts are all applied unless a
     * caller turns them off.
     */
    private boolean enableTimeout = true;
    private boolean isIgnoreCertificateErrors;
    private HttpHost proxy;
    /**
     * Created on the first addHeader call; while it is null, no headers are set on the request.
     */
    private List<Header> requestHeaders;

    private File keystore;
    private String password;

    /**
     * Set by subclass constructors, then read when building the request object and in log
     * messages.
     */
    protected String url;

    private String reasonPhrase;
    private Header[] responseHeaders;
    /**
     * Stays -1 until a response has been received, which lets callers tell that no status was
     * read.
     */
    private int statusCode = -1;

    AbstractHttpRequest() {}
    
    @Override
    public HttpRequest addHeader(String name, String value) {
    	// Both the name and the value must be non-empty. A repeated name is appended rather than
    	// replaced, so the same header can be sent several times.
    	Validate.checkNoneEmpty(name, value, "Invalid Header");
     	
        if (requestHeaders == null) {
            requestHeaders = new ArrayList<>();
        }

        requestHeaders.add(new BasicHeader(name, value));

        return this;
    }

    @Override
    public HttpRequest ignoreCertificateErrors() {
        isIgnoreCertificateErrors = true;
        return this;
    }

    @Override
    public HttpRequest setConnectionTimeout(Duration connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return this;
    }

    @Override
    public HttpRequest setEnableTimeout(boolean enableTimeout) {
        this.enableTimeout = enableTimeout;
        return this;
    }

    @Override
    public HttpRequest setProxy(String proxyHostname, Integer proxyPort) {
        // The Integer port is unboxed to int for HttpHost, so a null port throws
        // NullPointerException.
        this.proxy = new HttpHost(proxyHostname, proxyPort);
        return this;
    }

    @Override
    public HttpRequest setKeystore(File keystore, String password) {
        // Both checks run at set time, so a missing file or an empty password fails here rather
        // than when the request executes.
        this.keystore = Validate.checkFileExists(keystore);
        this.password = Validate.checkNotEmpty(password, "Password could not be null or empty");
        return this;
    }
    
    private <T> T executeRequest(ResponseHandler<T> handler) throws IllegalHttpStatusException {
        // Each execution asks the subclass for a new request object, so the same instance can be
        // executed again with its current settings.
        HttpRequestBase http = getHttpRequestBase();

        if (requestHeaders != null) {
            // Installs the accumulated headers in the order they were added.
            http.setHeaders(requestHeaders.toArray(new Header[requestHeaders.size()]));
        }

        // A new client is built for every call. Try-with-resources closes the client and the
        // response after processResponse returns, so each handler must consume the entity fully
        // inside that call.
        try (CloseableHttpClient httpClient = createHttpClient();
                CloseableHttpResponse response = httpClient.execute(http)) {

            return processResponse(response, handler);

        } catch (IOException e) {
            // Wraps I/O failures in HttpException. Since this method declares only
            // IllegalHttpStatusException, HttpException is unchecked.
            throw new HttpException(e);
        } finally {
            if (http != null) {
                // Runs after the resources have closed and also on failure, releasing the
                // request's connection either way.
                http.releaseConnection();
            }
        }
    }

    /**
     * Subclass hook that returns the request for url, with any body already attached.
     */
    abstract HttpRequestBase getHttpRequestBase();


    protected CloseableHttpClient createHttpClient() throws HttpException {
        RequestConfig defaultRequestConfig = getDefaultRequestConfig();

        HttpClientBuilder builder = HttpClients.custom()
                .setDefaultRequestConfig(defaultRequestConfig);

        // A custom socket factory is installed only when certificates are ignored or a keystore is
        // given; otherwise the builder's default TLS handling applies.
        if (isIgnoreCertificateErrors || keystore != null) {
            builder.setSSLSocketFactory(createSSLConnectionSocketFactory());
        }
        
        return builder.build();
    }

    protected RequestConfig getDefaultRequestConfig() {
        Builder builder = RequestConfig.custom()
                .setCookieSpec(CookieSpecs.DEFAULT);

        if (enableTimeout) {
            // getTimeOut is evaluated three times, so the configuration lookup and its fallback
            // warning can repeat on each build.
            builder = builder.setSocketTimeout(getTimeOut())
                    .setConnectTimeout(getTimeOut())
                    .setConnectionRequestTimeout(getTimeOut());
        }

        if (proxy != null) {
            builder = builder.setProxy(proxy);
        }

        return builder.build();
    }

    private Integer getTimeOut() {
        // Precedence is a valid per-request duration first, then HTTP_TIMEOUT from configuration,
        // then DEFAULT_HTTP_TIMEOUT; for example, Duration.seconds(5) yields 5000 ms.
        if(connectionTimeout != null && connectionTimeout.isValid()){
            return connectionTimeout.toMilliseconds().intValue();
        }

        Integer timeOut = ConfigUtils.getInteger("HTTP_TIMEOUT", false);

        if(timeOut == null) {
            logger.warn("HTTP_TIMEOUT not found in configuration file, using default timeout.");
            return DEFAULT_HTTP_TIMEOUT;
        }

        return timeOut;
    }

    protected SSLConnectionSocketFactory createSSLConnectionSocketFactory() throws HttpException {
        try {
            SSLContext sslContext;

            // When a keystore is set and certificate errors are also ignored, the ignore branch
            // wins and the keystore is never loaded.
            if (keystore != null && !isIgnoreCertificateErrors) {
                sslContext = SSLContexts.custom()
                        .loadTrustMaterial(keystore, password.toCharArray())
                        .build();
            } else {
                logger.warn("ignoring certificate errors for {}", url);
                // This trust strategy accepts every certificate chain, so server certificates are
                // not checked at all.
                sslContext = SSLContextBuilder.create().loadTrustMaterial((chain, authType) -> true)
                        .build();
            }

            // Host-name checks are skipped only when certificate errors are ignored; trust from a
            // keystore still verifies the host name.
            HostnameVerifier hostnameVerifier = isIgnoreCertificateErrors
                    ? NoopHostnameVerifier.INSTANCE : SSLConnectionSocketFactory.getDefaultHostnameVerifier();

            return new SSLConnectionSocketFactory(sslContext, hostnameVerifier);
        } catch (GeneralSecurityException | IOException e) {
            throw new HttpException("Error in creating SSL Context", e);
        }
    }

    private <T> T processResponse(CloseableHttpResponse response, ResponseHandler<T> handler)
            throws IllegalHttpStatusException, IOException {

        // These values are saved before the status check, so the getters return them even when
        // this call throws.
        this.statusCode = response.getStatusLine().getStatusCode();
        this.responseHeaders = response.getAllHeaders();
        this.reasonPhrase = response.getStatusLine().getReasonPhrase();

        // Only codes 200 through 206 count as success; a 304 or a 404, for example, raises
        // IllegalHttpStatusException.
        if (statusCode < 200 || statusCode > 206) {

            IllegalHttpStatusException httpException = new IllegalHttpStatusException(statusCode);
            httpException.setReasonPhrase(reasonPhrase);

            HttpEntity entity = response.getEntity();

            if (entity != null) {
                // Reads the whole error body into the exception so callers can inspect what the
                // server returned.
                httpException.setResponseMessage(EntityUtils.toString(entity));
            }

            throw httpException;
        } else {
            HttpEntity entity = response.getEntity();

            if (entity == null) {
                logger.warn("Response does not contains any content for {}", url);
                // A successful response with no entity makes every getter return null without
                // calling the handler.
                return null;
            }

            return handler.processResponse(entity);
        }
    }


    @Override
    public byte[] getByteArray() throws IllegalHttpStatusException {
        // Reads the whole entity into memory before the response is closed.
        return executeRequest(EntityUtils::toByteArray);
    }

    @Override
    public BufferedImage getImage() throws IllegalHttpStatusException {
        return executeRequest(entity -> {

            InputStream inputStream = entity.getContent();

            // ImageIO.read returns null when no registered reader can decode the stream.
            return ImageIO.read(inputStream);

        });
    }

    @Override
    public String getString() throws IllegalHttpStatusException {
        // The charset comes from the entity's content type and falls back to ISO-8859-1 when none
        // is declared.
        return executeRequest(EntityUtils::toString);
    }

    @Override
    public String getReasonPhrase() {
        return reasonPhrase;
    }

    @Override
    public String getResponseHeader(String name) {
    	// Returns the value of the first header whose name matches without regard to case, or null
    	// if none matches.
    	for (Header header : responseHeaders) {
			if (StringUtils.equalsIgnoreCase(header.getName(), name)) {
				return header.getValue();
			}
		}
        return null;
    }

    @Override
    public Header[] getResponseHeaders() {
        return responseHeaders;
    }

    @Override
    public List<String> getResponseHeaders(String name) {
    	// Collects the values of every matching header in response order; the list is empty when
    	// no header matches.
    	List<String> headersFound = new ArrayList<>();
    	for (Header header : responseHeaders) {
			if (StringUtils.equalsIgnoreCase(header.getName(), name)) {
				headersFound.add(header.getValue());
			}
		}
		return headersFound;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @FunctionalInterface
    private interface ResponseHandler<T> {
        T processResponse(HttpEntity entity) throws IOException;
    }
}
