/*
 * Checks a server certificate chain with a trust manager and then a hostname verifier. When the
 * URL's host is a QuickConnect ID and either check fails, it falls back to the relay record's
 * expected fingerprints. The public overloads funnel into one: the first supplies lazily created
 * shared verifiers, the second derives the QuickConnect ID from the URL, and the third runs the
 * checks. On fallback, an unknown leaf fingerprint triggers a record refresh, and if it is still
 * unknown the verifier's host-mismatch handler receives the certificate.
 */
package com.zalvono.sylib.sycertificatemanager.util;

import android.content.Context;
import android.text.TextUtils;

import com.zalvono.sylib.data.SynoURL;
import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateHostNotMatchException;
import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateUntrustedException;
import com.zalvono.sylib.sycertificatemanager.hostverifier.SynoHostnameVerifier;
import com.zalvono.sylib.sycertificatemanager.trustmanager.SynoTrustManager;
import com.zalvono.sylib.syhttp3.relay.RelayManager;
import com.zalvono.sylib.syhttp3.relay.RelayRecord;
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * This class is used to verify server certificate.
 *
 * <p>If QuickConnect ID not equal to certificate`s common name,
 * use Relay fingerprint to trust new certificate.
 *
 * <p>Get fingerprint code:
 * CertificateDataUtil.toSHA256String(certificate).replaceAll("\\s", "").toLowerCase()
 */
public class CertificateVerifierHelper {
    /**
     * Created on the first call of getSynoTrustManager and reused afterwards, so the context and
     * URL passed on later calls are ignored.
     */
    private static SynoTrustManager mSynoTrustManager;
    private static SynoHostnameVerifier mSynoHostnameVerifier;

    public static void verifyCertificate(Context context, String url, String commonName, List<Certificate> certificateChain) throws CertificateUntrustedException, CertificateHostNotMatchException {
        SynoHostnameVerifier synoHostnameVerifier = getSynoHostnameVerifier(context, url);
        verifyCertificate(context, url, commonName, getSynoTrustManager(context, url), synoHostnameVerifier, certificateChain);
    }

    public static void verifyCertificate(Context context, String url, String commonName, SynoTrustManager trustManager, SynoHostnameVerifier verifier, List<Certificate> certificateChain) throws CertificateUntrustedException, CertificateHostNotMatchException {
        String quickConnectId = getQuickConnectId(url);
        // An empty ID, from a host that is not a QuickConnect ID or from a malformed URL, selects
        // the plain verification path.
        verifyCertificate(context, trustManager, verifier, !TextUtils.isEmpty(quickConnectId), quickConnectId, commonName, certificateChain);
    }

    public static void verifyCertificate(Context context, SynoTrustManager trustManager, SynoHostnameVerifier verifier, boolean hasQuickConnectId, String quickConnectId, String commonName, List<Certificate> certificateChain) throws CertificateUntrustedException, CertificateHostNotMatchException {
        if (hasQuickConnectId) {
            try {
                verify(verifier, trustManager, certificateChain, commonName);
            } catch (CertificateUntrustedException | CertificateHostNotMatchException e) {
                // The fallback runs only when the record holds at least one expected fingerprint;
                // otherwise the original failure is rethrown.
                RelayRecord record = RelayUtil.getRelayRecord(RelayRecordKey.getInstance(context, quickConnectId, true));
                if (record != null && record.getDSExpectedFingerPrints() != null && record.getDSExpectedFingerPrints().size() > 0) {
                    try {
                        verifyQuickConnectFingerPrint(context, quickConnectId, verifier, certificateChain, record.getDSExpectedFingerPrints());
                    } catch (GeneralSecurityException | IOException generalSecurityException) {
                        // A failure in the fingerprint path surfaces as the original verification
                        // exception, not as the fingerprint error.
                        throw e;
                    }
                    // Completing the fingerprint path without an exception counts as a successful
                    // verification.
                    return;
                }
                throw e;
            }
        } else {
            verify(verifier, trustManager, certificateChain, commonName);
        }
    }

    private static void verify(SynoHostnameVerifier verifier, SynoTrustManager trustManager, List<Certificate> certificateChain, String commonName) throws CertificateUntrustedException, CertificateHostNotMatchException {
        // Trust is checked before the hostname, so an untrusted chain is reported even if the host
        // would also mismatch.
        trustManager.verify(certificateChain);
        verifier.verify(commonName, certificateChain);
    }

    private static void verifyQuickConnectFingerPrint(Context context, String quickConnectId, SynoHostnameVerifier verifier, List<Certificate> certificateChain, List<String> dsExpectedFingerPrints) throws GeneralSecurityException, IOException {
        // The first element is treated as the leaf; an empty chain or a non-X509 first entry
        // throws an unchecked exception here.
        X509Certificate certificate = (X509Certificate) certificateChain.get(0);
        // Normalised to the stored form, so for example "AB CD" compares as "abcd".
        String sha256String = CertificateDataUtil.toSHA256String(certificate).replaceAll("\\s", "").toLowerCase();
        // A known fingerprint returns silently; only an unknown one goes on to the refresh.
        if (!dsExpectedFingerPrints.contains(sha256String)) {
            updateDSExpectedFingerPrint(context, quickConnectId, verifier, certificate, sha256String);
        }
    }

    private static void updateDSExpectedFingerPrint(Context context, String quickConnectId, SynoHostnameVerifier verifier, X509Certificate certificate, String sha256String) throws IOException {
        RelayRecord record;
        RelayRecordKey relayRecordKey = RelayRecordKey.getInstance(context, quickConnectId, true);
        // With no record to refresh, the certificate goes straight to the host-mismatch handler.
        if (RelayUtil.getRelayRecord(relayRecordKey) == null) {
            verifier.handleCertificateHostNotMatch(certificate);
        } else {
            // The refreshed record is saved before its fingerprint list is checked again for the
            // leaf's value.
            record = RelayManager.getInstance().updateRecordFingerPrint(relayRecordKey);
            RelayUtil.setRelayRecord(record);
            List<String> dsExpectedFingerPrints = record.getDSExpectedFingerPrints();
            if (dsExpectedFingerPrints == null || !dsExpectedFingerPrints.contains(sha256String)) {
                verifier.handleCertificateHostNotMatch(certificate);
            }
        }
    }

    /**
     * Lazy singleton guarded by the class lock; the parameters only take effect on the first call.
     */
    private static synchronized SynoTrustManager getSynoTrustManager(Context mContext, String mUrl) {
        SynoTrustManager synoTrustManager = mSynoTrustManager;
        if (synoTrustManager != null) {
            return synoTrustManager;
        }
        mSynoTrustManager = new SynoTrustManager(mContext, mUrl);
        return mSynoTrustManager;
    }

    private static synchronized SynoHostnameVerifier getSynoHostnameVerifier(Context mContext, String mUrl) {
        SynoHostnameVerifier synoHostnameVerifier = mSynoHostnameVerifier;
        if (synoHostnameVerifier != null) {
            return synoHostnameVerifier;
        }
        mSynoHostnameVerifier = new SynoHostnameVerifier(mContext, mUrl);
        return mSynoHostnameVerifier;
    }

    /**
     * Returns the host only when it is a QuickConnect ID; other hosts and malformed URLs both
     * yield "", which the caller reads as no ID.
     */
    private static String getQuickConnectId(String url) {
        String host;
        try {
            host = new SynoURL(url).getHost();
            if (RelayUtil.isQuickConnectId(host)) {
                return host;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return "";
    }
}
