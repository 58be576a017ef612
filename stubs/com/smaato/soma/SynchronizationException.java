// Stand-in for the SOMA ad SDK (com.smaato.soma), which no registry serves: only what the game calls.
package com.smaato.soma;

import java.io.IOException;

/**
 * No banner could be had; the reason tells why.
 */
public class SynchronizationException extends RuntimeException {
    /** The ad server can't be reached. */
    public static final int REASON_IO = 1;
    /** The phone's user refused the connection. */
    public static final int REASON_ACCESS_NOT_ALLOWED_BY_USER = 2;
    /** No ads, the server's error answer, or a broken answer. */
    public static final int REASON_NO_ADS = 3;

    private final int reason;

    public SynchronizationException(String message) {
        super(message);
        reason = REASON_NO_ADS;
    }

    public SynchronizationException(Exception cause) {
        super(cause);
        if (cause instanceof IOException) {
            reason = REASON_IO;
        } else if (cause instanceof SecurityException) {
            reason = REASON_ACCESS_NOT_ALLOWED_BY_USER;
        } else {
            reason = REASON_NO_ADS;
        }
    }

    public int getReason() {
        return reason;
    }
}
