/*
 * An unchecked exception whose constructors pass a message, a cause or both unchanged to
 * RuntimeException.
 */
package com.cydetra.commons.ftp;

public class FtpException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FtpException(String message) {
		super(message);
	}

	public FtpException(String message, Throwable cause) {
		super(message, cause);
	}

	public FtpException(Throwable cause) {
		super(cause);
	}
}
