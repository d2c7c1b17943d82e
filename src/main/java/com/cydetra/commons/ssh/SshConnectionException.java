/*
 * Unchecked exception for SSH connection failures, offering the four standard constructors for a
 * message, a cause, both or neither.
 */
package com.cydetra.commons.ssh;

public class SshConnectionException extends RuntimeException {
    private static final long serialVersionUID = -2407524679177908417L;

    public SshConnectionException() {
        super();
    }

    public SshConnectionException(String message) {
        super(message);
    }

    public SshConnectionException(Throwable cause) {
        super(cause);
    }

    public SshConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

}
