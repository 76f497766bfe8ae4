package com.zalvono.sylib.syhttp3.exceptions;

import java.io.IOException;

/**
 * Thrown when a server shows a certificate whose fingerprint differs from the one stored for its
 * host; the caller may accept it with CertificateUtil.putFingerprint and retry.
 */
public class CertificateFingerprintException extends IOException {
    private final String mHostname;
    private final String mReceivedFingerprint;

    public CertificateFingerprintException(String hostname, String receivedFingerprint) {
        // The message names only the host. The new fingerprint is read through
        // getReceivedFingerprint.
        super("certificate fingerprint of " + hostname + " changed");
        mHostname = hostname;
        mReceivedFingerprint = receivedFingerprint;
    }

    public String getHostname() {
        return mHostname;
    }

    public String getReceivedFingerprint() {
        return mReceivedFingerprint;
    }
}
