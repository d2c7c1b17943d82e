package com.cydetra.commons.ssh;

/**
 * What the calls of {@link SSHClient} throw when the remote side fails.
 */
public class SshException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, because it extends RuntimeException, so callers need not declare it.
     */
    public SshException(String message) {
        super(message);
    }

    public SshException(String message, Throwable cause) {
        super(message, cause);
    }

    public SshException(Throwable cause) {
        super(cause);
    }
}
