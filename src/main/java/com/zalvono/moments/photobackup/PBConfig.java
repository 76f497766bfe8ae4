/*
 * Keeps the photo-backup settings as static getters and setters over the application's default
 * SharedPreferences, plus one value written to a separate private preference file. Folder sets are
 * stored as JSON strings through StringToSet and SetToString, and migrateExternalBackupFolderSet
 * rewrites the three stored sets into the customized path form produced by PBUtils. The stored
 * source mode decides how updateUploadSourceList grows the chosen folder set from what the media
 * store lists. getUploadSrcText and getDuplicateRuleText turn stored values into display text.
 * Every call reads or writes preferences on the spot, and the only fields are constants, so
 * nothing is cached between calls.
 */
package com.zalvono.moments.photobackup;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvono.moments.App;
import com.zalvono.moments.R;
import com.zalvono.moments.util.DataKeyStoreHelper;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.syphotobackup.item.MediaStoreSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

public class PBConfig {
    private static final String LOG_TAG = PBConfig.class.getSimpleName();

    // Sharedpreferences
    private static final String PREF_PHOTO_BACKUP = "photo_backup_preference";
    public static final String KEY_IS_BACKUP_ACTIVATED = "is_backup_activated";

    /**
     * Package-visible keys for the upload conditions; when unset, Wi-Fi only reads as true, while
     * photo-only and charge-only read as false.
     */
    static final String PREF_KEY_UPLOAD_WIFI_ONLY = "upload_wifi_only";
    static final String PREF_KEY_UPLOAD_PHOTO_ONLY = "upload_photo_only";
    static final String PREF_KEY_UPLOAD_CHARGE_ONLY = "upload_charge_only";
    /**
     * Holds VALUE_IGNORE or VALUE_RENAME; an unset key reads as VALUE_IGNORE.
     */
    static final String PREF_KEY_UPLOAD_WITH_DUPLICATE_FILE = "upload_with_duplicate_file";

    public static final String VALUE_IGNORE = "ignore";
    public static final String VALUE_RENAME = "rename";

    /**
     * Source modes stored under PREF_KEY_BACKUP_SOURCE_MODE; an unset mode reads as DCIM, and
     * UNDEFINED is only returned by mapBackupConfigStringToInt for a label it does not match.
     */
    public static final int VALUE_BACKUP_SOURCE_UNDEFINED = 0;
    public static final int VALUE_BACKUP_SOURCE_DCIM = 1;
    public static final int VALUE_BACKUP_SOURCE_ALL = 2;
    public static final int VALUE_BACKUP_SOURCE_CUSTOM = 3;
    private static final String PREF_KEY_BACKUP_SOURCE_MODE = "backup_source_mode";

    /**
     * Keys of the three folder sets, each stored as a JSON array string: the known folders that
     * updateUploadSourceList compares against, the folders chosen for backup, and the folders
     * picked in custom mode.
     */
    private static final String PREF_KEY_ALL_SOURCE_FOLDER_SET = "all_source_folder_set";
    private static final String PREF_KEY_BACKUP_SOURCE_SET_EXTERNAL = "backup_source_set_external";
    private static final String PREF_KEY_BACKUP_CUSTOM_SOURCE_SET_EXTERNAL = "backup_custom_source_set_external";
    private static final String PREF_KEY_BACKUP_CUSTOM_DCIM_CHECKED = "backup_custom_dcim_checked";

    /**
     * Stored format version of the folder sets; an unset value reads as 1, so migration runs while
     * the stored version is below 2.
     */
    private static final String PREF_KEY_BACKUP_SOURCE_SET_VERSION = "backup_source_set_version";
    private static final int BACKUP_SOURCE_SET_VERSION = 2;

    private static final String KEY_UPLOAD_FOLDER_PATH = "upload_folder_path";


    /**
     * An install with no version key reads as 1, gets all three sets converted, and then records
     * version 2 so later calls do nothing. The version is written last, so if the process stops
     * before that write, the conversion runs again on paths that are already converted. The
     * version is written with apply and so is queued, while the set writes before it commit
     * synchronously.
     */
    public static void migrateExternalBackupFolderSet() {
        if (getBackupSourceSetVersion() < BACKUP_SOURCE_SET_VERSION) {
            setBackupFolderSetExternal(getCustomizedSourceSet(getBackupFolderSetExternal()));
            setBackupCustomFolderSetExternal(getCustomizedSourceSet(getBackupCustomFolderSetExternal()));
            setAllExternalSourceSet(getCustomizedSourceSet(getAllExternalSourceSet()));
            setBackupSourceSetVersion(BACKUP_SOURCE_SET_VERSION);
        }
    }

    // Each stored folder path gets a trailing slash before it is converted
    // by MediaPathHelper; paths that cannot be converted are dropped.
    private static Set<String> getCustomizedSourceSet(Set<String> srcSet) {
        Set<String> result = new HashSet<>();
        // A missing key yields an empty result, and paths that convert to the same value collapse
        // into one entry in the HashSet.
        for (String oldPath : srcSet) {
            String newPath = PBUtils.getMigratedCustomizedPath(oldPath + "/");
            if (newPath != null) {
                result.add(newPath);
            }
        }
        return result;
    }

    /**
     * Every accessor in this class except setUploadFolder goes through this default preference
     * file of the application context.
     */
    public static SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    /**
     * commit writes synchronously and blocks until the value is on disk; the setters here use it,
     * except those for the retry count, the skipped-files flag and the set version, which use
     * apply.
     */
    public static void setBackupActivatedpref(boolean value) {
        getDefaultSharedPreferences().edit().putBoolean(KEY_IS_BACKUP_ACTIVATED, value).commit();
    }

    public static boolean getBackupActivatedpref() {
        return getDefaultSharedPreferences().getBoolean(KEY_IS_BACKUP_ACTIVATED, false);
    }

    public static void setUploadWifipref(boolean value) {
        getDefaultSharedPreferences().edit().putBoolean(PREF_KEY_UPLOAD_WIFI_ONLY, value).commit();
    }

    public static boolean getUploadWifipref(){
        return getDefaultSharedPreferences().getBoolean(PREF_KEY_UPLOAD_WIFI_ONLY,true);
    }

    public static void setUploadPhotoOnlyPref(boolean value) {
        getDefaultSharedPreferences().edit().putBoolean(PREF_KEY_UPLOAD_PHOTO_ONLY, value).commit();
    }

    public static boolean getUploadPhotoOnlyPref(){
        return getDefaultSharedPreferences().getBoolean(PREF_KEY_UPLOAD_PHOTO_ONLY,false);
    }

    public static void setUploadChargeOnlyPref(boolean value) {
        getDefaultSharedPreferences().edit().putBoolean(PREF_KEY_UPLOAD_CHARGE_ONLY, value).commit();
    }

    public static boolean getUploadChargeOnlyPref(){
        return getDefaultSharedPreferences().getBoolean(PREF_KEY_UPLOAD_CHARGE_ONLY,false);
    }

    public static String getUploadWithDuplicate(){
        return getDefaultSharedPreferences().getString(PREF_KEY_UPLOAD_WITH_DUPLICATE_FILE,
                VALUE_IGNORE);
    }

    public static void setUploadWithDuplicate(String mode){
        getDefaultSharedPreferences().edit().putString(PREF_KEY_UPLOAD_WITH_DUPLICATE_FILE, mode)
                .commit();
    }

    /**
     * The two arrays are parallel: index 0 holds the ignore label and key, index 1 holds rename,
     * so a choice at one index in the label array maps to the stored key at the same index.
     */
    public static String[] getUploadWithDuplicateStrings(Context context){
        return new String[]{context.getString(R.string.str_ignore),
                context.getString(R.string.str_rename)};
    }

    public static String[] getUploadWithDuplicateKeys(){
        return new String[]{VALUE_IGNORE, VALUE_RENAME};
    }

    /**
     * An unset mode reads as VALUE_BACKUP_SOURCE_DCIM; setBackupSourceMode stores any int without
     * a range check.
     */
    public static int getBackupSourceMode() {
        return getDefaultSharedPreferences().getInt(PREF_KEY_BACKUP_SOURCE_MODE, VALUE_BACKUP_SOURCE_DCIM);
    }

    public static void setBackupSourceMode(int backupSource) {
        getDefaultSharedPreferences().edit().putInt(PREF_KEY_BACKUP_SOURCE_MODE, backupSource).commit();
    }

    /**
     * Any value outside 1..3, including VALUE_BACKUP_SOURCE_UNDEFINED, yields the error_unknown
     * label.
     */
    public static String mapBackupConfigIntToString(int config) {
        switch (config) {
            case VALUE_BACKUP_SOURCE_DCIM:
                return App.getContext().getString(R.string.backup_dcim);
            case VALUE_BACKUP_SOURCE_ALL:
                return App.getContext().getString(R.string.backup_all);
            case VALUE_BACKUP_SOURCE_CUSTOM:
                return App.getContext().getString(R.string.backup_custom);
            default:
                return App.getContext().getString(R.string.error_unknown);
        }
    }

    /**
     * Inverse of mapBackupConfigIntToString, matched against labels in the current locale; an
     * unmatched label returns UNDEFINED, and a null argument throws NullPointerException at
     * equals.
     */
    public static int mapBackupConfigStringToInt(String config) {
        if (config.equals(App.getContext().getString(R.string.backup_dcim))) {
            return VALUE_BACKUP_SOURCE_DCIM;
        } else if (config.equals(App.getContext().getString(R.string.backup_all))) {
            return VALUE_BACKUP_SOURCE_ALL;
        } else if (config.equals(App.getContext().getString(R.string.backup_custom))) {
            return VALUE_BACKUP_SOURCE_CUSTOM;
        } else {
            return VALUE_BACKUP_SOURCE_UNDEFINED;
        }
    }

    /**
     * Each getter parses a new set from JSON, so changes to it are kept only after the set is
     * passed back to the matching setter.
     */
    public static Set<String> getAllExternalSourceSet() {
        return getBackupFolderSet(PREF_KEY_ALL_SOURCE_FOLDER_SET);
    }

    public static void setAllExternalSourceSet(Set<String> list) {
        setBackupFolderSet(PREF_KEY_ALL_SOURCE_FOLDER_SET, list);
    }

    public static Set<String> getBackupFolderSetExternal() {
        return getBackupFolderSet(PREF_KEY_BACKUP_SOURCE_SET_EXTERNAL);
    }

    public static void setBackupFolderSetExternal(Set<String> list) {
        setBackupFolderSet(PREF_KEY_BACKUP_SOURCE_SET_EXTERNAL, list);
    }

    public static Set<String> getBackupCustomFolderSetExternal() {
        return getBackupFolderSet(PREF_KEY_BACKUP_CUSTOM_SOURCE_SET_EXTERNAL);
    }

    public static void setBackupCustomFolderSetExternal(Set<String> list) {
        setBackupFolderSet(PREF_KEY_BACKUP_CUSTOM_SOURCE_SET_EXTERNAL, list);
    }

    /**
     * Consulted only for custom mode, by getUploadSrcText and updateUploadSourceList; defaults to
     * false.
     */
    public static boolean getBackupCustomDCIMChecked() {
        return getDefaultSharedPreferences().getBoolean(PREF_KEY_BACKUP_CUSTOM_DCIM_CHECKED, false);
    }

    public static void setBackupCustomDCIMChecked(boolean value) {
        getDefaultSharedPreferences().edit().putBoolean(PREF_KEY_BACKUP_CUSTOM_DCIM_CHECKED, value).commit();
    }

    private static final String KEY_BACKUP_ADDRESS = "backup_address";
    private static final String KEY_BACKUP_ACCOUNT = "backup_account";
    private static final String KEY_BACKUP_PASSWORD = "backup_password";
    private static final String KEY_BACKUP_IS_HTTPS = "backup_is_https";

    /**
     * When unset, the connection settings default to empty strings and to HTTPS off.
     */
    public static String getBackupAddress() {
        return getDefaultSharedPreferences().getString(KEY_BACKUP_ADDRESS, "");
    }

    public static void setBackupAddress(String address) {
        getDefaultSharedPreferences().edit().putString(KEY_BACKUP_ADDRESS, address).commit();
    }

    public static String getBackupAccount() {
        return getDefaultSharedPreferences().getString(KEY_BACKUP_ACCOUNT, "");
    }

    public static void setBackupAccount(String account) {
        getDefaultSharedPreferences().edit().putString(KEY_BACKUP_ACCOUNT, account).commit();
    }

    /**
     * The stored text is written through DataKeyStoreHelper.encodeData and read back through
     * decodeData, so this value must be read through this getter rather than straight from
     * preferences.
     */
    public static String getBackupPassword() {
        return DataKeyStoreHelper.decodeData(getDefaultSharedPreferences().getString(KEY_BACKUP_PASSWORD, ""));
    }

    public static void setBackupPassword(String password) {
        getDefaultSharedPreferences().edit().putString(KEY_BACKUP_PASSWORD, DataKeyStoreHelper.encodeData(password)).commit();
    }

    public static boolean getBackupIsHttps() {
        return getDefaultSharedPreferences().getBoolean(KEY_BACKUP_IS_HTTPS, false);
    }

    public static void setBackupIsHttps(boolean isHttps) {
        getDefaultSharedPreferences().edit().putBoolean(KEY_BACKUP_IS_HTTPS, isHttps).commit();
    }

    /********************************* Set operations *********************************/
    public static Set<String> StringToSet(String string) {
        // A null string, meaning the key was never written, gives an empty mutable HashSet rather
        // than null.
        if (string == null) {
            return new HashSet<String>();
        } else {
            // The TypeToken carries the generic Set<String> type, which a plain class literal
            // would lose to erasure.
            Gson gson = new Gson();
            return gson.fromJson(string, new TypeToken<Set<String>>() {
            }.getType());
        }
    }

    public static String SetToString(Set<String> set) {
        Gson gson = new Gson();
        return gson.toJson(set, new TypeToken<Set<String>>() {
        }.getType());
    }

    /**
     * Passing null as the default is what lets StringToSet return an empty set for a missing key.
     */
    private static Set<String> getBackupFolderSet(String key) {
        return StringToSet(getDefaultSharedPreferences().getString(key, null));
    }

    private static void setBackupFolderSet(String key, Set<String> list) {
        String string = SetToString(list);
        getDefaultSharedPreferences().edit().putString(key, string).commit();
    }

    /**
     * Writes to the private file PREF_PHOTO_BACKUP, not to the default preferences the rest of
     * this class uses; because the method is synchronized on the PBConfig class, concurrent calls
     * commit one at a time.
     */
    public static synchronized void setUploadFolder(String path) {
        SynoLog.d(LOG_TAG, "setUploadFolder : " + path);
        SharedPreferences sharedPrefs = App.getContext().getSharedPreferences(
                PREF_PHOTO_BACKUP, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = sharedPrefs.edit();
        prefsPrivateEditor.putString(KEY_UPLOAD_FOLDER_PATH, path);
        prefsPrivateEditor.commit();
    }

    /**
     * In custom mode, builds a comma-separated list of folder names. For example, the custom set
     * {/x/Screenshots, /y/camera} with DCIM checked gives "DCIM, camera, Screenshots", and nothing
     * selected gives an empty string. Other modes return the localized mode label.
     */
    public static String getUploadSrcText() {
        if (getBackupSourceMode() == VALUE_BACKUP_SOURCE_CUSTOM) {
            List<String> allCustomFolderList = new ArrayList<>();

            // add selected external folders
            for (String pathExternal : getBackupCustomFolderSetExternal()) {
                allCustomFolderList.add(PBUtils.getFolderNameOfFolderPath(pathExternal));
            }

            // sort
            Collections.sort(allCustomFolderList, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareToIgnoreCase(rhs);
                }
            });

            // add DCIM
            if (getBackupCustomDCIMChecked()) {
                // Inserted after sorting, so DCIM always leads the list wherever its name would
                // sort; the literal "DCIM" is shown, not a localized string.
                allCustomFolderList.add(0, "DCIM");
            }

            StringBuilder customFoldersSb = new StringBuilder();
            // The first item is appended alone and each later one is prefixed with a comma and a
            // space, so no separator trails the text.
            if (allCustomFolderList.size() > 0) {
                customFoldersSb.append(allCustomFolderList.get(0));
                for (int i = 1; i < allCustomFolderList.size(); i++) {
                    customFoldersSb.append(", ").append(allCustomFolderList.get(i));
                }
            }
            return customFoldersSb.toString();
        } else {
            return mapBackupConfigIntToString(getBackupSourceMode());
        }
    }

    /**
     * Any stored value other than VALUE_RENAME, including one this code does not know, shows the
     * ignore label.
     */
    public static String getDuplicateRuleText(Context context) {
        String duplicate = PBConfig.getUploadWithDuplicate();
        int duplicateStringId;
        switch (duplicate) {
            case PBConfig.VALUE_RENAME:
                duplicateStringId = R.string.str_rename;
                break;
            case PBConfig.VALUE_IGNORE:
            default:
                duplicateStringId = R.string.str_ignore;
        }
        return context.getResources().getString(duplicateStringId);
    }

    /**
     * Walks every external folder the media store lists for mediaSource and adds folders to the
     * chosen backup set. DCIM folders are added in any mode except custom with DCIM unchecked, and
     * other folders only in ALL mode, so custom mode never adds non-DCIM folders here. Folders are
     * only ever added, never removed. The returned set holds listed folders absent from the
     * all-source set, and that stored set is not updated here.
     */
    public static Set<String> updateUploadSourceList(MediaStoreSource mediaSource) {
        Set<String> mAllExternalSourceSet = getAllExternalSourceSet();
        Set<String> newFoundExternalFolders = new HashSet<>();

        Set<String> backupFolderSetExternal = getBackupFolderSetExternal();
        for (String folder : com.zalvono.syphotobackup.util.PBUtils.listAllExternalFolders(App.getContext(), mediaSource)) {
            // For example, with a DCIM path and a Pictures path listed, DCIM mode adds only the
            // DCIM path, ALL mode adds both, and custom mode with DCIM unchecked adds neither.
            if (com.zalvono.syphotobackup.util.PBUtils.isDCIMPath(folder)) {
                if (getBackupSourceMode() != VALUE_BACKUP_SOURCE_CUSTOM || getBackupCustomDCIMChecked()) {
                    backupFolderSetExternal.add(folder);
                }
            } else if (getBackupSourceMode() == VALUE_BACKUP_SOURCE_ALL){
                backupFolderSetExternal.add(folder);
            }
            if (!mAllExternalSourceSet.contains(folder)) {
                newFoundExternalFolders.add(folder);
            }
        }
        // Stored once after the loop, so all additions from this listing land in a single commit.
        setBackupFolderSetExternal(backupFolderSetExternal);
        return newFoundExternalFolders;
    }

    public static final String KEY_LAST_BACKUP_EXCEPTION = "last_backup_exception";

    @Nonnull
    public static String getLastBackupException() {
        return getDefaultSharedPreferences().getString(KEY_LAST_BACKUP_EXCEPTION, "");
    }

    public static void setLastBackupException(String exception) {
        getDefaultSharedPreferences().edit().putString(KEY_LAST_BACKUP_EXCEPTION, exception).commit();
    }

    /**
     * Removing the key makes getLastBackupException return the empty default again.
     */
    public static void clearLastBackupException() {
        getDefaultSharedPreferences().edit().remove(KEY_LAST_BACKUP_EXCEPTION).commit();
    }

    public static final String KEY_AUTO_RETRY_COUNT = "auto_retry_count";

    /**
     * Zero when unset; the setter uses apply, so readers in this process see the new count at once
     * while the disk write happens in the background.
     */
    public static int getAutoRetryCount() {
        return getDefaultSharedPreferences().getInt(KEY_AUTO_RETRY_COUNT, 0);
    }

    public static void setAutoRetryCount(int autoRetryCount) {
        getDefaultSharedPreferences().edit()
                .putInt(KEY_AUTO_RETRY_COUNT, autoRetryCount)
                .apply();
    }

    public static final String KEY_HAS_SKIPPED_FILES = "has_skipped_files";

    /**
     * False when unset; written with apply, like the retry count.
     */
    public static boolean hasSkippedFiles() {
        return getDefaultSharedPreferences().getBoolean(KEY_HAS_SKIPPED_FILES, false);
    }

    public static void setHasSkippedFiles(boolean hasSkippedFiles) {
        getDefaultSharedPreferences().edit()
                .putBoolean(KEY_HAS_SKIPPED_FILES, hasSkippedFiles)
                .apply();
    }

    /**
     * Defaults to 1, so installs that never stored a version are treated as holding the old path
     * format.
     */
    public static int getBackupSourceSetVersion() {
        return getDefaultSharedPreferences().getInt(PREF_KEY_BACKUP_SOURCE_SET_VERSION, 1);
    }

    public static void setBackupSourceSetVersion(int version) {
        getDefaultSharedPreferences().edit().putInt(PREF_KEY_BACKUP_SOURCE_SET_VERSION, version).apply();
    }
}
