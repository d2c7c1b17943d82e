/*
 * Performs a GET or POST with java.net.HttpURLConnection instead of Apache HttpClient, offering
 * fluent settings and response getters like the other request classes. The constructor fixes the
 * method and the URL, and the setters store headers, body, timeout and proxy. A getter then runs
 * executeRequest, which opens a connection, applies the settings, writes the body for POST and
 * passes the response stream to a handler through processResponse. Status, message and headers are
 * stored on the instance, and the connection is disconnected after every call.
 */
package com.cydetra.commons.http;

import com.cydetra.commons.Validate;
import com.cydetra.commons.configuration.ConfigUtils;
import com.cydetra.commons.io.IOUtils;
import com.cydetra.commons.unit.Duration;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public class CoreHttpRequest {

	public enum RequestType {
		GET,
		POST
	}
	
	@FunctionalInterface
	private interface ResponseHandler<T> {
		/**
		 * Converts the successful response stream into the result; executeRequest wraps any
		 * IOException.
		 */
		T processResponse(InputStream input) throws IOException;
	}
	
    /**
     * 50 seconds in milliseconds, the last fallback used by getTimeOut.
     */
    public static final int DEFAULT_HTTP_TIMEOUT = Duration.seconds(50).toMilliseconds().intValue();
	
	private static final Logger logger = LoggerFactory.getLogger(CoreHttpRequest.class);

    private Duration connectionTimeout;
    private String content;
    private boolean enableTimeout = true;
    private Proxy proxy;
    private List<Header> requestHeaders;
    private RequestType requestType;
    private String url;
    
    private String reasonPhrase;
    /**
     * Starts as an empty map, so header lookups before any call return null.
     */
    private Map<String, List<String>> responseHeaders = Collections.emptyMap();
    private int statusCode = -1;

    public CoreHttpRequest(RequestType requestType, String url){
    	// Both are validated here, so executeRequest can rely on a method and a URL being present.
    	this.requestType = Validate.checkNotNull(requestType, "Request type could not be null");
    	this.url = Validate.checkNotEmpty(url, "URL could not be empty or null");
    } 
    
    public CoreHttpRequest addHeader(String name, String value) {
    	// Requires a non-empty name and value. setRequestProperty overwrites earlier values, so of
    	// several headers with one name only the last added is sent.
    	Validate.checkNoneEmpty(name, value, "Invalid Header");
     	
        if (requestHeaders == null) {
            requestHeaders = new ArrayList<>();
        }

        requestHeaders.add(new BasicHeader(name, value));

        return this;
    }

    public CoreHttpRequest setConnectionTimeout(Duration connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return this;
    }
    
    public CoreHttpRequest setContent(String content) {
    	// Sent only for POST; a GET ignores it.
    	this.content = content;
    	return this;
    }

    public CoreHttpRequest setEnableTimeout(boolean enableTimeout) {
        this.enableTimeout = enableTimeout;
        return this;
    }

    public CoreHttpRequest setProxy(String proxyHostname, Integer proxyPort) {
        
    	// Creating the InetSocketAddress attempts to resolve the host name now, and a null port
    	// fails when it is unboxed.
    	SocketAddress addr = new InetSocketAddress(proxyHostname, proxyPort);
    	proxy = new Proxy(Proxy.Type.HTTP, addr);
        
    	return this;
    }

    private <T> T executeRequest(ResponseHandler<T> handler) throws IllegalHttpStatusException {
        HttpURLConnection connection = null;
    	
    	try {
    		if(proxy == null) {
    			// openConnection does not connect yet, so every setting below takes effect before
    			// the request is sent.
    			connection = (HttpURLConnection) new URL(url).openConnection();
    		} else {
    			connection = (HttpURLConnection) new URL(url).openConnection(proxy);
    		}
    		    		
    		// The enum name gives exactly "GET" or "POST", the form setRequestMethod expects.
    		connection.setRequestMethod(requestType.name());
    		
    		if (requestHeaders != null) {
				for(Header header : requestHeaders) {
					connection.setRequestProperty(header.getName(), header.getValue());
				} 
			}
    		
    		if(enableTimeout) {
            	// Applies the same timeout to both connecting and reading.
            	connection.setConnectTimeout(getTimeOut());
	            connection.setReadTimeout(getTimeOut());
    		}
    		
    		// opening the output stream turns a GET into a POST, so only POST sends a body
    		if(requestType == RequestType.POST) {
    			connection.setDoOutput(true);
    			
    			try(DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
    			    if(content != null) {
    			    	// The body is encoded as UTF-8; with null content the stream is still
    			    	// opened, so the POST is sent with an empty body.
    			    	wr.write(content.getBytes(Charset.forName("UTF-8")));
    			    }  
    			    wr.flush();
    			}
    		}
    		
    		return processResponse(handler, connection);
    		
    	} catch( IOException e) {
    		// Wraps I/O failures in HttpException, which must be unchecked because this method
    		// does not declare it.
    		throw new HttpException(e);
    	} finally {
    		if(connection != null) {
    			// Runs after the handler has consumed the stream, because processResponse returns
    			// inside the try block.
    			connection.disconnect();  
    		}
    	}
    }

    private Integer getTimeOut() {
        // Precedence is a valid duration, then HTTP_TIMEOUT from configuration, then the default;
        // for example, Duration.seconds(5) yields 5000 ms.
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

    private <T> T processResponse(ResponseHandler<T> handler, HttpURLConnection connection) 
    		throws IOException, IllegalHttpStatusException {

        // getResponseCode sends the request if that has not happened yet and blocks until the
        // status line arrives.
        this.statusCode = connection.getResponseCode();
        this.responseHeaders = connection.getHeaderFields();
        this.reasonPhrase = connection.getResponseMessage();

        // Only 200 through 206 are accepted; any other code, such as 404, raises
        // IllegalHttpStatusException.
        if (statusCode < 200 || statusCode > 206) {

            IllegalHttpStatusException httpException = new IllegalHttpStatusException(statusCode);
            httpException.setReasonPhrase(reasonPhrase);

            // The error stream is null when the server sent no error body.
            InputStream errorStream = connection.getErrorStream();
            if (errorStream != null) {
                // Decodes with the platform default charset, not a charset the response declares.
                httpException.setResponseMessage(IOUtils.toString(errorStream, Charset.defaultCharset()));
            }

            throw httpException;
        } 
        return handler.processResponse(connection.getInputStream());
    }


    public byte[] getByteArray() throws IllegalHttpStatusException {
        // Uses Apache Commons IO for the byte copy, not the project's own IOUtils imported above.
        return executeRequest(org.apache.commons.io.IOUtils::toByteArray);
    }

    public BufferedImage getImage() throws IllegalHttpStatusException {
        // ImageIO.read returns null when no reader can decode the stream.
        return executeRequest(ImageIO::read);
    }

    public String getString() throws IllegalHttpStatusException {
        return executeRequest(input -> {
            return IOUtils.toString(input, Charset.defaultCharset());
        });
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    /**
     * Returns the first value received for the name, or null when the header is absent or has no
     * values.
     */
    public String getResponseHeader(String name) {
    	List<String> headers = getResponseHeaders(name);
    	if(CollectionUtils.isNotEmpty(headers)) {
    		return headers.get(0);
    	}
        return null;
    }

    public List<String> getResponseHeaders(String name) {
		// Returns null when no header with this name was received.
		return responseHeaders.get(name);
    }

    public int getStatusCode() {
        return statusCode;
    }
}
