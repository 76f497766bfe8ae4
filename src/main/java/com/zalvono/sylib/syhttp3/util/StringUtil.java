/*
 * Formats binary data as uppercase, space-separated hex pairs, and uses that format to print a
 * certificate's SHA-1 fingerprint over its DER encoding.
 */
package com.zalvono.sylib.syhttp3.util;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Locale;

public class StringUtil {

    /**
     * Encoding or algorithm failures are rethrown as IOException, so a non-null result is always a
     * formatted digest.
     */
    public static String getCertificateSHA1String(X509Certificate cert) throws IOException {
        String result = null;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.update(cert.getEncoded());
            result = byteArrayToHexString(sha1.digest());
        } catch (CertificateEncodingException | NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        return result;
    }

    public static String byteArrayToHexString(byte[] barr) {
        StringBuilder buf = new StringBuilder(barr.length * 2);
        for (int i = 0; i < barr.length; ++i) {
            // Masking maps negative bytes into 0–255; for example, -1 becomes 255, which prints as
            // "FF".
            int b = barr[i] & 0xff;
            // A space goes only between bytes, so {0x0A, 0xFF} gives "0A FF" and an empty array
            // gives "".
            if (buf.length() > 0) {
                buf.append(" ");
            }
            // Values under 16 need a leading zero to stay two digits wide: 10 prints as "0A", not
            // "A".
            if (b < 16) {
                buf.append('0');
            }
            buf.append(Integer.toHexString(b).toUpperCase(Locale.ENGLISH));
        }
        return buf.toString();
    }
}
