package com.zalvono.sylib.sycertificatemanager;

/**
 * Callback for being told that a certificate sync has finished.
 */
public interface CertificateSyncListener {
    void onSyncComplete();
}
