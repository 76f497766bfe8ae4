/*
 * Keeps one encrypted device ID per lower-cased address and user pair in a private preference
 * file, and moves entries from an older file keyed "address&user" into it. Every ID passes through
 * KeyStoreHelper: it is encrypted and encoded before it is stored, and decrypted when it is read.
 * Readers write back any re-encrypted value the helper returns through a KsRef, so stored entries
 * are refreshed in place. migrateFromHelper is static and works before any instance exists, while
 * the instance methods share the one preference file and the lazily fetched helper.
 */
package com.zalvono.sylib.trustdevice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.zalvono.sylib.security.KeyStoreHelper;
import com.zalvono.sylib.security.migrate.data.KsRef;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

public class TrustDeviceManager {

    /**
     * Current store, whose keys are address|user in lower case and whose values are encrypted IDs.
     */
    private static final String PREFERENCE_TRUST_DEVICE = "synoTrustDevice";
    /**
     * Legacy store, read only by migrateFromHelper and deleted once it has been migrated.
     */
    private static final String OLD_PREFERENCE_TRUST_DEVICE = "trustDevice";

    private static TrustDeviceManager sInstance;
    private Context mContext;
    private KeyStoreHelper mKeyStoreHelper;

    /**
     * Double-checked locking creates one shared instance, and later calls ignore their context
     * argument. The application context is kept when there is one, otherwise the context passed
     * in.
     */
    public static TrustDeviceManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TrustDeviceManager.class) {
                if (sInstance == null) {
                    Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                    sInstance = new TrustDeviceManager(appContext);
                }
            }
        }
        return sInstance;
    }

    public static void migrateFromHelper(Context context) {
        // This unlocked check lets callers skip the lock when no legacy file is present.
        if (!isPrefExists(context, OLD_PREFERENCE_TRUST_DEVICE)) {
            return;
        }
        synchronized (TrustDeviceManager.class) {
            if (!isPrefExists(context, OLD_PREFERENCE_TRUST_DEVICE)) {
                // This check is necessary because other thread might get the lock first, and it might do the migration.
                // Therefore, we should check again that the old data really needs to be migrate.
                return;
            }
            KeyStoreHelper helper = KeyStoreHelper.get(context);
            Map<String, ?> oldCache = context.getSharedPreferences(OLD_PREFERENCE_TRUST_DEVICE, Context.MODE_PRIVATE).getAll();
            Map<String, String> newCache = new HashMap<>();
            // Each legacy key must split on "&" into exactly two parts; for example
            // "NAS.local&Admin" becomes "nas.local|admin". Keys with no "&" or more than one are
            // dropped, as are values the helper fails to encrypt.
            for (Entry<String, ?> entry : oldCache.entrySet()) {
                String key = entry.getKey();
                String value = String.valueOf(entry.getValue());
                String[] serverSplit = key.split("&");
                if (serverSplit.length != 2) {
                    continue;
                }
                String encryptedValue = helper.encryptAndEncode(value);
                if (encryptedValue != null) {
                    String address = serverSplit[0];
                    String user = serverSplit[1];
                    String entryKey = getEntryKey(address, user);
                    newCache.put(entryKey, encryptedValue);
                }
            }
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_TRUST_DEVICE, Context.MODE_PRIVATE).edit();
            // Clearing first means entries already in the current store are replaced by the
            // migrated set rather than merged with it.
            editor.clear();
            for (Entry<String, String> entry : newCache.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
            editor.apply();
            // The legacy file is removed only after the new entries are applied. Below API 24 its
            // XML file is deleted directly, with deleteOnExit as a fallback if that deletion
            // fails.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.deleteSharedPreferences(OLD_PREFERENCE_TRUST_DEVICE);
            } else {
                File dir = new File(context.getFilesDir().getParent(), "shared_prefs");
                File file = new File(dir, OLD_PREFERENCE_TRUST_DEVICE + ".xml");
                if (file.isFile()) {
                    boolean deleted = file.delete();
                    if (!deleted) {
                        file.deleteOnExit();
                    }
                }
            }
        }
    }

    /**
     * Tests for the XML file that backs the named preferences, in the shared_prefs folder beside
     * the app's files directory.
     */
    private static boolean isPrefExists(Context context, String prefName) {
        File dir = new File(context.getFilesDir().getParent(), "shared_prefs");
        File file = new File(dir, prefName + ".xml");
        return file.isFile();
    }

    /**
     * Lower-cases with a fixed English locale so lookups ignore case and do not change with the
     * device language; address "Nas" and user "Bob" give "nas|bob".
     */
    private static String getEntryKey(String address, String user) {
        return address.toLowerCase(Locale.ENGLISH) + "|" + user.toLowerCase(Locale.ENGLISH);
    }

    private TrustDeviceManager(Context context) {
        mContext = context;
    }

    public void addDeviceId(String address, String user, String did) {
        // A null or empty ID is ignored and leaves any existing entry unchanged; an ID the helper
        // cannot encrypt is also not stored.
        if (TextUtils.isEmpty(did)) {
            return;
        }
        String entryKey = getEntryKey(address, user);
        String encryptedDid = encrypt(did);
        if (encryptedDid != null) {
            getSharedPreferences().edit().putString(entryKey, encryptedDid).apply();
        }
    }

    public void removeDeviceId(String address, String user) {
        String entryKey = getEntryKey(address, user);
        getSharedPreferences().edit().remove(entryKey).apply();
    }

    /**
     * Returns the decrypted ID for the pair. When the helper hands back a re-encrypted copy, that
     * copy replaces the stored value so later reads use the new form.
     */
    public String getDeviceId(String address, String user) {
        String entryKey = getEntryKey(address, user);
        SharedPreferences pref = getSharedPreferences();
        String encryptedDid = pref.getString(entryKey, null);
        KsRef<String> encryptedDidRef = KsRef.newString();
        String did = decrypt(encryptedDid, null, encryptedDidRef);
        if (!encryptedDidRef.isNull()) {
            pref.edit().putString(entryKey, encryptedDidRef.get()).apply();
        }
        return did;
    }

    /**
     * Returns decrypted IDs keyed by the stored address|user strings, leaving out entries that
     * fail to decrypt. Re-encrypted values are gathered and written in one edit after the loop,
     * not during iteration.
     */
    public Map<String, String> listAll() {
        SharedPreferences pref = getSharedPreferences();
        Map<String, String> result = new HashMap<>();
        Map<String, String> changedRecord = new HashMap<>();
        for (Entry<String, ?> entry : pref.getAll().entrySet()) {
            String encryptedDid = String.valueOf(entry.getValue());
            KsRef<String> encryptedDidRef = KsRef.newString();
            String did = decrypt(encryptedDid, null, encryptedDidRef);
            if (did != null) {
                result.put(entry.getKey(), did);
                if (!encryptedDidRef.isNull()) {
                    changedRecord.put(entry.getKey(), encryptedDidRef.get());
                }
            }
        }
        if (changedRecord.size() > 0) {
            SharedPreferences.Editor editor = pref.edit();
            for (Entry<String, String> entry : changedRecord.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
            editor.apply();
        }
        return result;
    }

    /**
     * Restore function, stores the given dids, optionally clearing the old ones first.
     *
     * @param didMap key: address|user, value: did
     */
    public void putAll(Map<String, String> didMap, boolean clearPreviousData) {
        // Keys are lower-cased as a whole but are not split or checked for the address|user form.
        // Empty keys, empty values and values that fail encryption are skipped, and the clear is
        // applied in its own edit before the new entries.
        SharedPreferences pref = getSharedPreferences();
        if (clearPreviousData) {
            pref.edit().clear().apply();
        }
        SharedPreferences.Editor editor = pref.edit();
        for (Entry<String, String> entry : didMap.entrySet()) {
            String entryKey = entry.getKey().toLowerCase(Locale.ENGLISH);
            if (TextUtils.isEmpty(entryKey) || TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            String encryptedDid = encrypt(entry.getValue());
            if (encryptedDid != null) {
                editor.putString(entryKey, encryptedDid);
            }
        }
        editor.apply();
    }

    public void clearAll() {
        getSharedPreferences().edit().clear().apply();
    }

    private String encrypt(String plainText) {
        return getKeyStoreHelper().encryptAndEncode(plainText);
    }

    private String decrypt(String encryptedBase64, String signatureAlias, KsRef<String> reencryptedData) {
        return getKeyStoreHelper().decryptAsString(encryptedBase64, signatureAlias, reencryptedData);
    }

    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(PREFERENCE_TRUST_DEVICE, Context.MODE_PRIVATE);
    }

    /**
     * Fetched on first use and reused by every later encrypt and decrypt call.
     */
    private KeyStoreHelper getKeyStoreHelper() {
        if (mKeyStoreHelper == null) {
            mKeyStoreHelper = KeyStoreHelper.get(mContext);
        }
        return mKeyStoreHelper;
    }
}
