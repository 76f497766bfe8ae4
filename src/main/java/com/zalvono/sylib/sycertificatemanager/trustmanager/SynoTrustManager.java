/*
 * Moves server-certificate validation out of the TLS handshake and into a later explicit call.
 * During the handshake, checkServerTrusted only records the auth type and accepts the chain. The
 * caller then passes the peer certificates to verify, which checks them against the platform
 * default trust manager built once in the static block. A chain that manager rejects still passes
 * if the storage manager already holds the matching certificate item; otherwise
 * CertificateUntrustedException carries that item. verify relies on checkServerTrusted having run
 * first on the same instance.
 */
package com.zalvono.sylib.sycertificatemanager.trustmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalvono.sylib.sycertificatemanager.CertificateItem;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;
import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateUntrustedException;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SynoTrustManager implements X509TrustManager {

    private final static String TAG = SynoTrustManager.class.getSimpleName();

    private static X509TrustManager mX509TrustManager;

    static {

        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // A null KeyStore makes the factory use the system CA store. If setup fails, the field
            // stays null and verify returns without checking anything.
            mX509TrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException: " + e.getMessage());
        } catch (KeyStoreException e) {
            Log.e(TAG, "KeyStoreException: " + e.getMessage());
        }
    }

    private CertificateStorageManager mCertificateStorageManager;
    private String mAuthType;
    private String mUserInputAddress;

    public SynoTrustManager(Context context, String userInputAddress) {
        mCertificateStorageManager = CertificateStorageManager.getInstance(context);
        mUserInputAddress = userInputAddress;
    }

    public static X509TrustManager getX509TrustManager() {
        return mX509TrustManager;
    }

    @SuppressLint("TrustAllX509TrustManager")
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @SuppressLint("TrustAllX509TrustManager")
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        // Nothing is thrown here, so the handshake completes; the stored auth type is what verify
        // later passes to the default manager.
        mAuthType = authType;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    public void verify(List<Certificate> peerCertificates) throws CertificateUntrustedException {
        if (mX509TrustManager == null) {
            return;
        }

        // An empty auth type means no handshake has reached this instance yet, so verify returns
        // without checking.
        if(TextUtils.isEmpty(mAuthType)) {
            return;
        }

        if (peerCertificates.isEmpty() || !(peerCertificates.get(0) instanceof X509Certificate)) {
            return;
        }

        // Non-X509 entries are dropped, but the leaf stays at index 0 because the first entry was
        // already confirmed to be X509.
        List<X509Certificate> x509Certificates = new ArrayList<>();
        for (Certificate certificate : peerCertificates) {
            if (certificate instanceof X509Certificate) {
                x509Certificates.add((X509Certificate) certificate);
            }
        }

        X509Certificate[] checkServerTrustedArray = x509Certificates.toArray(new X509Certificate[0]);

        // The item is built before the check so it is ready for both the stored-certificate lookup
        // and the exception.
        CertificateItem certificateItem = new CertificateItem.Builder().parse(checkServerTrustedArray[0], mUserInputAddress).build();

        try {
            mX509TrustManager.checkServerTrusted(checkServerTrustedArray, mAuthType);
        } catch (CertificateException syLibCertificateException) {
            // This static flag is cleared on any rejection, even when a stored certificate then
            // lets verify return normally; nothing here sets it back to true.
            CertificateStorageManager.setIsLegalCertificate(false);
            if (!mCertificateStorageManager.containCertificate(certificateItem)) {
                throw new CertificateUntrustedException(certificateItem);
            }
        }
    }

}
