/*
 * Turns strings into encoded ciphertext and back through the keystore helper obtained with the
 * application context.
 */
package com.zalvono.moments.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zalvono.moments.App;
import com.zalvono.sylib.security.KeyStoreHelper;
import com.zalvono.sylib.security.data.CipherData;

public class DataKeyStoreHelper {

    public static String encodeData(String raw) {
        if (TextUtils.isEmpty(raw)) {
            // Null and empty input both give an empty string without touching the keystore.
            return "";
        }
        CipherData cipherData = KeyStoreHelper.get(App.getContext()).encrypt(raw);
        // If encryption returns null, the plain input comes back unchanged instead of ciphertext.
        return cipherData == null ? raw : cipherData.getEncoded();
    }

    @Nullable
    public static String decodeData(String raw) {
        return KeyStoreHelper.get(App.getContext()).decryptAsString(CipherData.fromEncoded(raw), raw);
    }
}
