package com.zalvono.sylib.syhttp3.relay;

import java.io.IOException;

/**
 * A QuickConnect ID could not be resolved; errno is one of the relay.vos.Errno codes.
 */
public class RelayException extends IOException {
    private final int mErrno;

    public RelayException(int errno, String message) {
        // The errno is added to the message, so logs show it without calling getErrno.
        super(message + " (errno " + errno + ")");
        mErrno = errno;
    }

    public int getErrno() {
        return mErrno;
    }
}
