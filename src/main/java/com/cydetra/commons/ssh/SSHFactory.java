package com.cydetra.commons.ssh;

import com.cydetra.commons.unit.Duration;

/**
 * Creates {@link SSHClient}s; a client connects on {@link SSHClient#connect()} or on its first call.
 */
public class SSHFactory {

    private SSHFactory() {
    }

    public static SSHClient create(ServerDetail serverDetail) {
        return new SSHClient(serverDetail, null);
    }

    public static SSHClient create(ServerDetail serverDetail, Duration connectTimeout) {
        // JSch takes int milliseconds, so 30 seconds becomes 30000. A null timeout throws here.
        return new SSHClient(serverDetail, connectTimeout.toMilliseconds().intValue());
    }
}
