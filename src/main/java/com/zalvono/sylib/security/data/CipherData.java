package com.zalvono.sylib.security.data;

import android.text.TextUtils;
import android.util.Base64;

/**
 * An AES-GCM ciphertext with its IV. The encoded form is "base64(iv):base64(ciphertext)", which
 * plain text such as an old unencrypted value does not match.
 */
public class CipherData {
    private final byte[] mIv;
    private final byte[] mCipherText;

    public CipherData(byte[] iv, byte[] cipherText) {
        mIv = iv;
        mCipherText = cipherText;
    }

    public byte[] getIv() {
        return mIv;
    }

    public byte[] getCipherText() {
        return mCipherText;
    }

    public String getEncoded() {
        return Base64.encodeToString(mIv, Base64.NO_WRAP) + ":" + Base64.encodeToString(mCipherText, Base64.NO_WRAP);
    }

    /**
     * Returns null when the string is empty or not in the encoded form.
     */
    public static CipherData fromEncoded(String encoded) {
        if (TextUtils.isEmpty(encoded)) {
            return null;
        }
        // Base64 output never contains ':', so a well-formed value splits into exactly two
        // non-empty parts. split also drops a trailing empty part, so "abc:" gives one part and is
        // rejected.
        String[] parts = encoded.split(":");
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return null;
        }
        try {
            return new CipherData(Base64.decode(parts[0], Base64.NO_WRAP), Base64.decode(parts[1], Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
