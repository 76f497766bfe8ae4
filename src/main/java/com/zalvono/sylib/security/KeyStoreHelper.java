package com.zalvono.sylib.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.zalvono.sylib.security.data.CipherData;
import com.zalvono.sylib.security.migrate.data.KsRef;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts strings with an AES-256 key held under an alias. The key lives in the Android KeyStore;
 * where that store cannot be used (before Android M, or where no such provider is installed) an AES
 * key is generated once and kept in the app's private preferences instead.
 */
public class KeyStoreHelper {
    private static final String TAG = "KeyStoreHelper";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String DEFAULT_ALIAS = "sylib.default";
    private static final String PREFS_STORED_KEYS = "sylib.keystorehelper";
    private static final int TAG_LENGTH_BITS = 128;

    private static volatile KeyStoreHelper sDefault;

    private final Context mContext;
    private final String mAlias;
    private SecretKey mKey;

    public KeyStoreHelper(Context context, String alias) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAlias = alias;
    }

    public static void initDefaultSingleton(Context context) {
        get(context);
    }

    public static KeyStoreHelper get(Context context) {
        if (sDefault == null) {
            synchronized (KeyStoreHelper.class) {
                if (sDefault == null) {
                    sDefault = new KeyStoreHelper(context, DEFAULT_ALIAS);
                }
            }
        }
        return sDefault;
    }

    /**
     * Returns null when the input is null or encryption fails.
     */
    public CipherData encrypt(String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return new CipherData(cipher.getIV(), cipherText);
        } catch (GeneralSecurityException | RuntimeException e) {
            Log.e(TAG, "encrypt failed", e);
            return null;
        }
    }

    public String encryptAndEncode(String plainText) {
        CipherData data = encrypt(plainText);
        return data == null ? null : data.getEncoded();
    }

    public String decryptAsString(CipherData data, String fallback) {
        return decryptAsString(data, fallback, null);
    }

    /**
     * Returns the fallback when the data is null or does not decrypt; isDecrypted, if given, tells
     * which of the two happened.
     */
    public String decryptAsString(CipherData data, String fallback, KsRef<Boolean> isDecrypted) {
        String plainText = decrypt(data);
        if (isDecrypted != null) {
            isDecrypted.set(plainText != null);
        }
        return plainText == null ? fallback : plainText;
    }

    /**
     * Decrypts an encoded value, or returns null. oldMethod is set to false on success: values in
     * this helper's only format never need to be stored again.
     */
    public String decryptAsString(String encoded, KsRef<Boolean> oldMethod) {
        String plainText = decrypt(CipherData.fromEncoded(encoded));
        if (plainText != null && oldMethod != null) {
            oldMethod.set(false);
        }
        return plainText;
    }

    /**
     * Decrypts an encoded value, or returns null. reencryptedData is left null because no value
     * needs re-encrypting; the signature alias names no extra key in this helper.
     */
    public String decryptAsString(String encoded, String signatureAlias, KsRef<String> reencryptedData) {
        return decrypt(CipherData.fromEncoded(encoded));
    }

    private String decrypt(CipherData data) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH_BITS, data.getIv()));
            return new String(cipher.doFinal(data.getCipherText()), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    private synchronized SecretKey getKey() throws GeneralSecurityException {
        if (mKey == null) {
            mKey = loadKeyStoreKey();
            if (mKey == null) {
                mKey = loadStoredKey();
            }
        }
        return mKey;
    }

    private SecretKey loadKeyStoreKey() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            if (keyStore.containsAlias(mAlias)) {
                return (SecretKey) keyStore.getKey(mAlias, null);
            }
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
            generator.init(new KeyGenParameterSpec.Builder(mAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build());
            return generator.generateKey();
        } catch (Exception e) {
            Log.w(TAG, "Android KeyStore not usable, using stored key: " + e);
            return null;
        }
    }

    private SecretKey loadStoredKey() throws GeneralSecurityException {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_STORED_KEYS, Context.MODE_PRIVATE);
        String stored = prefs.getString(mAlias, null);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        prefs.edit().putString(mAlias, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        return key;
    }
}
