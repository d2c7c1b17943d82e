/*
 * An unchecked exception holding a message, a cause or both, each constructor handing them
 * unchanged to RuntimeException, so no throws clause is needed.
 */
package com.cydetra.commons.exception;

public class ValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ValidationException(final String message) {
        super(message);
    }

    public ValidationException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ValidationException(final Throwable cause) {
        super(cause);
    }
}
