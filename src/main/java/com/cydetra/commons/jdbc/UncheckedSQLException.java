/*
 * Runtime exception used to wrap SQL failures, such as the SQLException that
 * MySqlClient.executeQuery rethrows with the query text.
 */
package com.cydetra.commons.jdbc;

public class UncheckedSQLException extends RuntimeException {

	private static final long serialVersionUID = 5157009504990232103L;

	public UncheckedSQLException() {
	}

	public UncheckedSQLException(String message) {
		super(message);
	}

	public UncheckedSQLException(Throwable cause) {
		super(cause);
	}

	public UncheckedSQLException(String message, Throwable cause) {
		super(message, cause);
	}

}
