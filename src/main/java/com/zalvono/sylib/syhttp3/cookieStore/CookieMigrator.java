/*
 * Tracks a migration version for each prefs name in its own private SharedPreferences store, and
 * moves plain SharedPreferences into a file whose values are encrypted through KeyStoreHelper.
 * isNeedMigrate compares the stored version, which is 0 when absent, with a target, and
 * updateCookieVersion records a version. migrateToCipherPrefs encrypts the string form of every
 * old entry, rewrites the new file with the results and can delete the old file. File presence is
 * checked in the shared_prefs directory beside the app's files directory.
 */
package com.zalvono.sylib.syhttp3.cookieStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.zalvono.sylib.security.KeyStoreHelper;
import com.zalvono.sylib.security.data.CipherData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CookieMigrator {
    private static final String PREFS_COOKIE_MIGRATE_PREFS = "sylibCookieMigrate";

    private static SharedPreferences getMigratePrefs(Context context) {
        return context.getSharedPreferences(PREFS_COOKIE_MIGRATE_PREFS, Context.MODE_PRIVATE);
    }

    public static void updateCookieVersion(Context context, String prefsName, int version) {
        getMigratePrefs(context).edit().putInt(prefsName, version).apply();
    }

    public static boolean isNeedMigrate(Context context, String prefsName, int version) {
        // The default of 0 means a name with no recorded version needs migration for any target
        // above 0, such as 1.
        return getCookiePrefVersion(context, prefsName, 0) < version;
    }

    public static int getCookiePrefVersion(Context context, String prefsName, int version) {
        return getMigratePrefs(context).getInt(prefsName, version);
    }

    /**
     * Migrating old SharedPrefs which stored unencrypted info, to a new encrypted SharedPrefs
     *
     * @param context
     * @param oldPrefsName
     * @param newPrefsName
     * @param deleteOld
     */
    public static boolean migrateToCipherPrefs(Context context, String oldPrefsName,
                                               String newPrefsName, boolean deleteOld) {
        // When the names match ignoring case, deleting the old file would remove the data just
        // written, so deletion is turned off.
        if (oldPrefsName.equalsIgnoreCase(newPrefsName)) {
            deleteOld = false;
        }
        if (!hasPrefsFile(context, oldPrefsName)) {
            return true;
        }
        // The check is repeated under the class lock because another thread may have deleted the
        // old file while this one waited.
        synchronized (CookieMigrator.class) {
            if (!hasPrefsFile(context, oldPrefsName)) {
                return true;
            }
            KeyStoreHelper keyHelper = KeyStoreHelper.get(context);
            SharedPreferences oldPreferences = context.getSharedPreferences(oldPrefsName, Context.MODE_PRIVATE);
            // Encrypt stored sessions
            Map<String, ?> oldData = oldPreferences.getAll();
            Map<String, String> cipherData = new HashMap<>();
            for (Map.Entry<String, ?> entry : oldData.entrySet()) {
                try {
                    String key = entry.getKey();
                    // toString turns every stored type into text, so an int 5 becomes "5". Entries
                    // whose encryption returns null or throws are dropped without notice.
                    CipherData encryptedValue = keyHelper.encrypt(entry.getValue().toString());
                    if (encryptedValue == null) {
                        continue;
                    }
                    cipherData.put(key, encryptedValue.getEncoded());
                } catch (Exception ignore) {
                }
            }
            SharedPreferences newPrefs = context.getSharedPreferences(newPrefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = newPrefs.edit();
            // Clearing first means the new file holds only migrated entries, and anything it held
            // before is lost.
            editor.clear();
            Set<Map.Entry<String, String>> entrySet = cipherData.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                editor.putString(entry.getKey(), entry.getValue());
            }
            editor.apply();
            // Returns true only when deletion was requested and succeeded. A false result here
            // does not mean that encryption failed.
            return deleteOld && deletePrefsFile(context, oldPrefsName);
        }
    }

    public static boolean hasPrefsFile(Context context, String name) {
        File prefsDir = new File(context.getFilesDir().getParent(), "shared_prefs");
        File prefsFile = new File(prefsDir, name + ".xml");
        return prefsFile.isFile();
    }

    /**
     * Delete old prefs specified by name
     *
     * @param ctxt
     * @param name
     */
    public static synchronized boolean deletePrefsFile(Context ctxt, String name) {
        // The synchronous commit empties the in-memory instance and the file contents before the
        // file itself is removed.
        ctxt.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        boolean success;
        // deleteSharedPreferences exists from API 24 on. Older versions delete the XML file
        // directly, and a missing file counts as success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            success = ctxt.deleteSharedPreferences(name);
        } else {
            File prefs = new File(ctxt.getFilesDir().getParent(), "shared_prefs");
            File target = new File(prefs, name + ".xml");
            if (target.isFile()) {
                success = target.delete();
            } else {
                success = true;
            }
        }
        return success;
    }

}
