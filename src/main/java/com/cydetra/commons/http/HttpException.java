/*
 * An unchecked exception built from a cause, with or without a message; no message-only
 * constructor exists.
 */
package com.cydetra.commons.http;

public class HttpException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
