package com.cydetra.commons.lang;

import com.cydetra.commons.Validate;
import com.cydetra.commons.io.IOUtils;
import com.cydetra.commons.unit.Duration;

import java.io.File;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonUtils {

    private static final Logger log = LoggerFactory.getLogger(CommonUtils.class);

    private CommonUtils() {}

    /**
     * It will return <code>true</code> if any of the aruments is null, else false.
     *
     * @param objects set of objects
     * @return <code>true</code> if any of the aruments is null, else <code>false</code>
     */
    public static boolean isAnyNull(final Object... objects) {
        // A null or empty argument array counts as "any null", so isNoneNull() with no arguments
        // returns false.
        if (ArrayUtils.isEmpty(objects)) {
            return true;
        }
        for (final Object obj : objects) {
            if (obj == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * It will return <code>true</code> if none of the arguments is null, else false.
     *
     * @param objects set of objects
     * @return <code>true</code> if none of the arguments is null, else <code>false</code>
     */
    public static boolean isNoneNull(final Object... objects) {
        return !isAnyNull(objects);
    }

    public static boolean isIpv6(final String ip) throws UnknownHostException {
        Validate.checkNotEmpty(ip, "IP address could not be null or empty");
        // A hostname rather than a literal address may trigger a name lookup. UnknownHostException
        // is thrown when it cannot be resolved.
        final InetAddress address = InetAddress.getByName(ip);
        if (address instanceof Inet6Address) {
            return true;
        } else if (address instanceof Inet4Address) {
            return false;
        }
        return false;
    }

    /**
     * Paths are resolved against user.dir: test resources first, then main resources, then the
     * working directory itself. The last candidate is returned even when it does not exist.
     */
    public static File getClassPathResource(final String path) {
        String workingDir = IOUtils.appendFileSeparator(System.getProperty("user.dir"));
        File resource = new File(workingDir + "src/test/resources/" + path);
        if (resource.exists()) {
            return resource;
        }
        resource = new File(workingDir + "src/main/resources/" + path);
        if (resource.exists()) {
            return resource;
        }
        return new File(workingDir + path);
    }

    /**
     * Will sleep for provided duraion of time and silently ignore the waking up.
     *
     * @param duration The {@link Duration} object.
     */
    public static void sleepQuietly(final Duration duration) {
        try {
            Thread.sleep(duration.toMilliseconds().longValue());
        } catch (InterruptedException e) {
            log.warn("Sleep gets interrupted", e);
        }
    }
}
