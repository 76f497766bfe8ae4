/*
 * Runs the library's certificate checks on an HttpsURLConnection that has already connected. It
 * acts only when the connection has a URL and uses a SynoHostnameVerifier. It reads the server
 * certificate chain and hands it to CertificateVerifierHelper along with the URL host, the
 * verifier, the trust manager and the user-entered address. That helper may throw the untrusted or
 * host-mismatch exceptions declared here.
 */
package com.zalvono.sylib.sycertificatemanager.helper;

import android.content.Context;

import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateHostNotMatchException;
import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateUntrustedException;
import com.zalvono.sylib.sycertificatemanager.hostverifier.SynoHostnameVerifier;
import com.zalvono.sylib.sycertificatemanager.trustmanager.SynoTrustManager;
import com.zalvono.sylib.sycertificatemanager.util.CertificateVerifierHelper;

import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

public class HttpsURLConnectionHelper {

    public static void verifyCertificate(Context context, boolean updateCurrentCertificate, String userInputAddress, HttpsURLConnection urlConnection, SynoTrustManager synoTrustManager) throws CertificateUntrustedException, CertificateHostNotMatchException {
        // The verifier is cast and passed on to the helper, so connections that use any other
        // verifier type are left unchecked.
        if (urlConnection.getURL() != null && urlConnection.getHostnameVerifier() instanceof SynoHostnameVerifier) {
            SynoHostnameVerifier synoHostnameVerifier = (SynoHostnameVerifier) urlConnection.getHostnameVerifier();
            String url = urlConnection.getURL().getHost();


            List<Certificate> certificateList = null;
            try {
                // getServerCertificates throws SSLPeerUnverifiedException when the peer is not
                // verified. In that case, or when no chain comes back, the method returns without
                // running any check.
                if(urlConnection.getServerCertificates() != null) {
                    certificateList = Arrays.asList(urlConnection.getServerCertificates());
                }

                if (certificateList == null) {
                    return;
                }
            } catch (SSLPeerUnverifiedException e) {
                return;
            }

            CertificateVerifierHelper.verifyCertificate(context, synoTrustManager, synoHostnameVerifier,
                    updateCurrentCertificate, userInputAddress, url, certificateList);
        }
    }
}
