/*
 * Implements X509TrustManager in two shared forms: one created with the system trust manager,
 * which it passes every check to, and one created with none, whose checks return without throwing
 * and so accept any chain. getInstance creates each form lazily under the class lock and returns
 * the same object afterwards.
 */
package com.zalvono.sylib.syhttp3;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager for the HTTP client: with verification on, it asks the system's trusted
 * certificate authorities; with verification off, it accepts any server certificate.
 */
public class VerifyCertsManager implements X509TrustManager {
    private static VerifyCertsManager sVerifying;
    private static VerifyCertsManager sTrustAll;

    private final X509TrustManager mSystemTrustManager;

    /**
     * A null manager is what makes the instance accept every chain.
     */
    private VerifyCertsManager(X509TrustManager systemTrustManager) {
        mSystemTrustManager = systemTrustManager;
    }

    public static synchronized VerifyCertsManager getInstance(boolean verifyCerts) {
        if (!verifyCerts) {
            if (sTrustAll == null) {
                sTrustAll = new VerifyCertsManager(null);
            }
            return sTrustAll;
        }
        if (sVerifying == null) {
            sVerifying = new VerifyCertsManager(getSystemTrustManager());
        }
        return sVerifying;
    }

    public static X509TrustManager getSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificate
            // authorities.
            factory.init((KeyStore) null);
            // The first X509 manager found is returned; if there is none, or the factory fails,
            // IllegalStateException is thrown.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
            throw new IllegalStateException("no system X509TrustManager");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Returning without an exception accepts the chain, which is what happens when no system
        // manager is held.
        if (mSystemTrustManager != null) {
            mSystemTrustManager.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (mSystemTrustManager != null) {
            mSystemTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // The accept-all form lists no issuers.
        return mSystemTrustManager != null ? mSystemTrustManager.getAcceptedIssuers() : new X509Certificate[0];
    }
}
