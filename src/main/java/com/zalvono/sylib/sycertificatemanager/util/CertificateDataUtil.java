/*
 * Computes certificate fingerprints. Each public method hashes the certificate's encoded bytes
 * with the named digest and passes the result to byteArrayToHexString. That helper formats the
 * bytes as uppercase two-digit hex pairs separated by single spaces.
 */
package com.zalvono.sylib.sycertificatemanager.util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Locale;

public class CertificateDataUtil {

    /**
     * Transfer X509Certificate to SHA256 string
     */
    public static String toSHA256String(X509Certificate cert) throws GeneralSecurityException {
        // Both a missing digest algorithm and a failure in getEncoded are GeneralSecurityException
        // subclasses, so either surfaces through the declared throws.
        MessageDigest sha256 = MessageDigest.getInstance("SHA256");
        sha256.update(cert.getEncoded());
        String sha256String = byteArrayToHexString(sha256.digest());
        return sha256String;
    }

    /**
     * Transfer X509Certificate to SHA1 string
     *
     * @param cert
     * @return SHA1 string of fingerprint
     * @throws GeneralSecurityException
     */
    public static String toSHA1String(X509Certificate cert) throws GeneralSecurityException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        sha1.update(cert.getEncoded());
        String sha1String = byteArrayToHexString(sha1.digest());
        return sha1String;
    }

    private static String byteArrayToHexString(byte[] b) {
        // Capacity of two chars per byte; the separating spaces can grow the builder past it.
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte value : b) {
            // Masks to 0..255 so a negative byte such as -85 becomes 171 (AB) instead of a
            // sign-extended value.
            int v = value & 0xff;
            // Space comes before every byte except the first, so no trailing space is left.
            if (sb.length() > 0) {
                sb.append(" ");
            }
            // Pads values below 16: byte 0x0A alone gives "A", and padding makes it "0A", so bytes
            // {0x0A, 0xFF} give "0A FF".
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v).toUpperCase(Locale.ENGLISH));
        }
        return sb.toString();
    }
}
