package com.cydetra.commons.http;

import java.net.URI;

import javax.annotation.concurrent.NotThreadSafe;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * Enhanced DELETE HTTP method that supports sending a body in a DELETE request. For more information, see {@link HttpEntityEnclosingRequestBase}
 *
 */
@NotThreadSafe
class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

	/**
	 * Method name is DELETE
	 */
	static final String METHOD_NAME = "DELETE";

	/**
	 * @param uri
	 *            Request URI
	 */
	HttpDeleteWithBody(final String uri) {
		super();
		// URI.create throws IllegalArgumentException on a malformed URL, here at construction
		// time.
		setURI(URI.create(uri));
	}

	/**
	 * Overriding the method name makes the entity-enclosing base send DELETE rather than a
	 * body-carrying verb.
	 */
	@Override
	public String getMethod() {
		return METHOD_NAME;
	}
}
