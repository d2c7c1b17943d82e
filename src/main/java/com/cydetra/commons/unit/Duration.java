/*
 * Holds a length of time as a single millisecond count, which the private constructor lets only
 * the seconds and milliseconds factories create. seconds converts with TimeUnit, which gives
 * Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing. Equality and the hash use only the
 * count, so seconds(2) equals milliseconds(2000).
 */
package com.cydetra.commons.unit;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 * An amount of time.
 */
public class Duration implements Serializable {

    private static final long serialVersionUID = 4571218343914328702L;

    private final long milliseconds;

    private Duration(final long milliseconds) {
        this.milliseconds = milliseconds;
    }

    public static Duration seconds(final long seconds) {
        return new Duration(TimeUnit.SECONDS.toMillis(seconds));
    }

    public static Duration milliseconds(final long milliseconds) {
        return new Duration(milliseconds);
    }

    public Long toSeconds() {
        // Truncates toward zero: 1999 ms gives 1.
        return TimeUnit.MILLISECONDS.toSeconds(milliseconds);
    }

    public Long toMilliseconds() {
        return milliseconds;
    }

    /**
     * @return <code>true</code> if it is a positive amount of time.
     */
    public boolean isValid() {
        return milliseconds > 0;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof Duration && ((Duration) obj).milliseconds == milliseconds;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(milliseconds);
    }

    @Override
    public String toString() {
        // 3000 ms prints as "3 s", while 1500 ms prints as "1500 ms".
        return milliseconds % 1000 == 0 ? toSeconds() + " s" : milliseconds + " ms";
    }
}
