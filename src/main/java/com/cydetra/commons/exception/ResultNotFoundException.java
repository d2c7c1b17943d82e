/*
 * An unchecked exception that carries only a message, a cause or both; each constructor passes
 * them unchanged to RuntimeException, so throwers need no throws clause.
 */
package com.cydetra.commons.exception;

public class ResultNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ResultNotFoundException(final String message) {
        super(message);
    }

    public ResultNotFoundException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ResultNotFoundException(final Throwable cause) {
        super(cause);
    }
}
