package com.zalvono.sylib.syhttp3.util;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, no line breaks).
 */
public class Base64 {
    public static String byteArrayToBase64(byte[] data) {
        // NO_WRAP keeps the output on one line.
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] base64ToByteArray(String base64) {
        // Malformed input throws IllegalArgumentException.
        return android.util.Base64.decode(base64, android.util.Base64.NO_WRAP);
    }
}
