/*
 * An unchecked exception whose three constructors pass a message, a cause or both straight to
 * RuntimeException.
 */
package com.cydetra.commons.ftp;

public class FtpConnectionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FtpConnectionException(String message) {
		super(message);
	}

	public FtpConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public FtpConnectionException(Throwable cause) {
		super(cause);
	}
}
