/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lower-case hex digits
 * with no separators.
 */
package com.zalvono.sylib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    /**
     * Returns the lower-case hex MD5 of the UTF-8 bytes of the input.
     */
    public static String getMD5Hash(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives a value from 0 to 255, so each of the 16 bytes becomes exactly two
                // digits; for example, 10 becomes 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
