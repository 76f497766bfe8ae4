/*
 * Checks that a server's leaf certificate matches a host, using Apache's strict hostname rules. A
 * mismatch is recorded in CertificateStorageManager through a static flag. The mismatch is
 * tolerated when the storage manager already contains an item parsed from that certificate and the
 * user-entered address. Otherwise, CertificateHostNotMatchException carries that item up to the
 * caller. The host comparison happens in the list-based verify, which receives the peer chain
 * after the handshake.
 */
package com.zalvono.sylib.sycertificatemanager.hostverifier;

import android.content.Context;

import com.zalvono.sylib.sycertificatemanager.CertificateItem;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;
import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateHostNotMatchException;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

public class SynoHostnameVerifier implements HostnameVerifier {

    private Context mContext;
    private StrictHostnameVerifier mHostnameVerifier;
    private String mUserInputAddress;

    public SynoHostnameVerifier(Context context, String userInputAddress) {
        this.mHostnameVerifier = new StrictHostnameVerifier();
        // The application context is kept so that the verifier does not hold a reference to a
        // shorter-lived context.
        this.mContext = context.getApplicationContext();
        this.mUserInputAddress = userInputAddress;
    }

    @Override
    public boolean verify(String hostName, SSLSession sslSession) {
        return true;
    }

    public void verify(String host, List<Certificate> peerCertificateList) throws CertificateHostNotMatchException {
        int size =peerCertificateList.size();

        // An empty chain gives nothing to compare, so the host is accepted.
        if(size == 0) {
            return;
        }

        // Only the first certificate, the server's own, is matched against the host.
        X509Certificate certificate = (X509Certificate) peerCertificateList.get(0);
        try {
            mHostnameVerifier.verify(host, certificate);
        } catch (SSLException syLibSSLException) {
            handleCertificateHostNotMatch(certificate);
        }
    }

    public void handleCertificateHostNotMatch(X509Certificate certificate) throws CertificateHostNotMatchException {
        CertificateStorageManager certificateStorageManager = CertificateStorageManager.getInstance(mContext);
        // The flag is cleared before the stored-certificate lookup, so it stays false even when
        // the lookup below accepts the certificate.
        CertificateStorageManager.setIsLegalCertificate(false);

        CertificateItem certificateItem = new CertificateItem.Builder().parse(certificate, mUserInputAddress).build();

        if(!certificateStorageManager.containCertificate(certificateItem)) {
            throw new CertificateHostNotMatchException(certificateItem);
        }

    }
}
