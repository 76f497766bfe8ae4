package com.zalvono.sylib.passcode.fingerprint;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * The system services and the keystore-backed cipher that fingerprint unlock uses.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintModule {

    private static final String KEY_NAME = "passcode_fingerprint_key";

    private final Context mContext;

    private FingerprintModule(Context context) {
        mContext = context.getApplicationContext();
    }

    public static FingerprintModule get(Context context) {
        return new FingerprintModule(context);
    }

    public FingerprintManager getFingerprintManager() {
        return mContext.getSystemService(FingerprintManager.class);
    }

    public KeyguardManager getKeyguardManager() {
        return mContext.getSystemService(KeyguardManager.class);
    }

    /**
     * A cipher on a fresh key that needs the user's fingerprint, or null when one can't be made.
     */
    public Cipher getCipher() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            generator.generateKey();
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(KEY_NAME, null));
            return cipher;
        } catch (Exception e) {
            Log.w("FingerprintModule", "no cipher: " + e);
            return null;
        }
    }
}
