package com.zalvono.sylib.syhttp3.cookieStore;

import android.content.Context;

import com.zalvono.sylib.security.KeyStoreHelper;
import com.zalvono.sylib.security.data.CipherData;

/**
 * A PersistentCookieStore whose stored values are encrypted with KeyStoreHelper, kept in the
 * preferences named "synoCookieStore" (the target of CookieMigrator.migrateToCipherPrefs).
 */
public class CipherPersistentCookieStore extends PersistentCookieStore {
    private static final String PREFS_NAME = "synoCookieStore";

    public CipherPersistentCookieStore(Context context) {
        super(context, PREFS_NAME);
    }

    @Override
    protected String encodeValue(String json) {
        // The stored value has the form "base64(iv):base64(ciphertext)" from
        // CipherData.getEncoded.
        return KeyStoreHelper.get(getContext()).encryptAndEncode(json);
    }

    @Override
    protected String decodeValue(String value) {
        // This runs from the superclass constructor, so only getContext may be used. A null result
        // makes the loader drop that entry.
        return KeyStoreHelper.get(getContext()).decryptAsString(CipherData.fromEncoded(value), null);
    }
}
