/*
 * Turns a certificate into a SHA-256 fingerprint string, and reads or writes one such string per
 * host name in a private SharedPreferences file. Host names are lower-cased with the English
 * locale on both read and write, so "Example.COM" and "example.com" share one entry. Every read or
 * write throws IllegalStateException until a context is registered on SyHttpClient.
 */
package com.zalvono.sylib.syhttp3.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvono.sylib.syhttp3.SyHttpClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Locale;

/**
 * Keeps the accepted certificate fingerprint of each host, in the preferences of the context given
 * to SyHttpClient.setContext.
 */
public class CertificateUtil {
    private static final String PREFS_FINGERPRINTS = "sylib.syhttp3.fingerprints";

    /**
     * The SHA-256 of the certificate's DER form as lower-case hex, bytes separated by ':'.
     */
    public static String getFingerprint(Certificate certificate) throws CertificateEncodingException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // A colon goes before every byte except the first, so the 32 digest bytes give 32
                // two-digit pairs joined by 31 colons, 95 characters in all.
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Masking gives a value from 0 to 255, so each byte prints as exactly two hex
                // digits; for example, -1 prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getFingerprint(String hostname) {
        // Returns null when no fingerprint has been stored for this host under any letter case.
        return getPrefs().getString(hostname.toLowerCase(Locale.ENGLISH), null);
    }

    public static void putFingerprint(String hostname, String fingerprint) {
        getPrefs().edit().putString(hostname.toLowerCase(Locale.ENGLISH), fingerprint).apply();
    }

    /**
     * The context is looked up on every call, so whichever context is registered at that moment is
     * the one used.
     */
    private static SharedPreferences getPrefs() {
        Context context = SyHttpClient.getContext();
        if (context == null) {
            throw new IllegalStateException("SyHttpClient.setContext has not been called");
        }
        return context.getSharedPreferences(PREFS_FINGERPRINTS, Context.MODE_PRIVATE);
    }
}
