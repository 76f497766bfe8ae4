/*
 * Stores backup preferences in the given SharedPreferences under one key per setting, and reads
 * each one with a fixed default when its key is absent. Booleans, ints and strings map straight
 * onto the matching SharedPreferences types. String-set properties are serialized with Gson to
 * JSON and kept under a string key. Every write goes through edit().commit(), and the listener
 * methods pass straight through to the same preferences object.
 */
package com.zalvono.syphotobackup.core.impl

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalvono.syphotobackup.core.BackupSettings

class BackupSettingsImpl(private var pref: SharedPreferences) : BackupSettings() {

    /**
     * Key names for most settings; the Wi-Fi, photo-only and charge-only flags use inline literal
     * keys instead.
     */
    companion object {
        private const val IS_BACKUP_ACTIVATED = "is_backup_activated"
        private const val BACKUP_SOURCE_MODE = "backup_source_mode"
        private const val ALL_SOURCE_FOLDER_SET = "all_source_folder_set"
        private const val BACKUP_SOURCE_SET_EXTERNAL = "backup_source_set_external"
        private const val BACKUP_CUSTOM_SOURCE_SET_EXTERNAL = "backup_custom_source_set_external"
        private const val BACKUP_CUSTOM_DCIM_CHECKED = "backup_custom_dcim_checked"
        private const val LAST_BACKUP_EXCEPTION = "last_backup_exception"
        private const val HAS_SKIPPED_FILES = "has_skipped_files"
        private const val BACKUP_AUTO_RETRY_COUNT = "backup_auto_retry_count"
    }

    override fun isBackupActivated(): Boolean =
            getPreferenceBoolean(IS_BACKUP_ACTIVATED, false)


    override fun setBackupActivated(isActivate: Boolean) {
        setPreferenceBoolean(IS_BACKUP_ACTIVATED, isActivate)
    }

    /**
     * Defaults to true, so uploads stay Wi-Fi only until this is set to false.
     */
    override fun isUploadWifiOnly(): Boolean =
            getPreferenceBoolean("upload_wifi_only", true)

    override fun setUploadWifiOnly(wifiOnly: Boolean) {
        setPreferenceBoolean("upload_wifi_only", wifiOnly)
    }

    override fun isUploadPhotoOnly(): Boolean =
            getPreferenceBoolean("upload_photo_only", false)

    override fun setUploadPhotoOnly(photoOnly: Boolean) {
        setPreferenceBoolean("upload_photo_only", photoOnly)
    }

    override fun isUploadChargeOnly(): Boolean =
            getPreferenceBoolean("upload_charge_only", false)

    override fun setUploadChargeOnly(chargeOnly: Boolean) {
        setPreferenceBoolean("upload_charge_only", chargeOnly)
    }

    /**
     * Stored as the enum's id; an absent key reads as DCIM.id, so an unset mode resolves to DCIM
     * through fromId.
     */
    override var backupSourceMode: BackupSettings.BackupSourceMode
        get() = BackupSourceMode.fromId(getPreferenceInt(BACKUP_SOURCE_MODE, BackupSourceMode.DCIM.id))
        set(backupSourceMode) {
            setPreferenceInt(BACKUP_SOURCE_MODE, backupSourceMode.id)
        }

    /**
     * Each read deserializes a new set from the stored JSON, so changing the returned set alters
     * nothing stored until it is assigned back.
     */
    override var allExternalSourceSet: HashSet<String>
        get() = getPreferenceStringSet(ALL_SOURCE_FOLDER_SET)
        set(list) {
            setPreferenceStringSet(ALL_SOURCE_FOLDER_SET, list)
        }

    override var backupFolderSetExternal: HashSet<String>
        get() = getPreferenceStringSet(BACKUP_SOURCE_SET_EXTERNAL)
        set(list) {
            setPreferenceStringSet(BACKUP_SOURCE_SET_EXTERNAL, list)
        }

    override var backupCustomFolderSetExternal: HashSet<String>
        get() = getPreferenceStringSet(BACKUP_CUSTOM_SOURCE_SET_EXTERNAL)
        set(list) {
            setPreferenceStringSet(BACKUP_CUSTOM_SOURCE_SET_EXTERNAL, list)
        }

    override var isBackupCustomDCIMChecked: Boolean
        get() = getPreferenceBoolean(BACKUP_CUSTOM_DCIM_CHECKED, false)
        set(isChecked) {
            setPreferenceBoolean(BACKUP_CUSTOM_DCIM_CHECKED, isChecked)
        }

    /**
     * Returns an empty string when no exception has been saved or after clearLastBackupException.
     */
    override fun getLastBackupException(): String {
        return getPreferenceString(LAST_BACKUP_EXCEPTION, "")
    }

    override fun setLastBackupException(exception: String) {
        setPreferenceString(LAST_BACKUP_EXCEPTION, exception)
    }

    /**
     * Removes the key rather than writing an empty value, yet reads still return the empty
     * default.
     */
    override fun clearLastBackupException() {
        pref.edit().remove(LAST_BACKUP_EXCEPTION).commit()
    }

    override fun hasSkippedFiles(): Boolean {
        return getPreferenceBoolean(HAS_SKIPPED_FILES, false)
    }

    override fun setHasSkippedFiles(hasSkippedFiles: Boolean) {
        setPreferenceBoolean(HAS_SKIPPED_FILES, hasSkippedFiles)
    }

    override fun getAutoRetryCount(): Int {
        return getPreferenceInt(BACKUP_AUTO_RETRY_COUNT, 0)
    }

    override fun setAutoRetryCount(count: Int) {
        setPreferenceInt(BACKUP_AUTO_RETRY_COUNT, count)
    }

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        pref.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        pref.unregisterOnSharedPreferenceChangeListener(listener)
    }

    private fun getPreferenceBoolean(key: String, defValue: Boolean): Boolean {
        return pref.getBoolean(key, defValue)
    }

    private fun setPreferenceBoolean(key: String, value: Boolean) {
        // commit() writes synchronously and blocks the caller until the disk write finishes,
        // unlike apply().
        pref.edit().putBoolean(key, value).commit()
    }

    private fun getPreferenceInt(key: String, defValue: Int): Int {
        return pref.getInt(key, defValue)
    }

    private fun setPreferenceInt(key: String, value: Int) {
        pref.edit().putInt(key, value).commit()
    }

    private fun getPreferenceString(key: String, defValue: String): String {
        // Falls back to defValue if the stored string comes back null, which keeps the return
        // non-null for Kotlin.
        return pref.getString(key, defValue) ?: defValue
    }

    private fun setPreferenceString(key: String, value: String) {
        pref.edit().putString(key, value).commit()
    }

    private fun getPreferenceStringSet(key: String): HashSet<String> {
        // A null default lets toSet tell a missing key apart from a stored value and return an
        // empty set for it.
        return toSet(pref.getString(key, null))
    }

    private fun setPreferenceStringSet(key: String, set: Set<String>) {
        setPreferenceString(key, toJson(set))
    }

    private fun toSet(json: String?): HashSet<String> {
        if (json == null) {
            return HashSet()
        }
        // Gson's default Set implementation is LinkedHashSet, a subclass of HashSet, which is what
        // lets this cast succeed; for example ["/sdcard/DCIM"] yields a one-element set.
        return Gson().fromJson(json, object : TypeToken<Set<String>>() {}.type) as HashSet<String>
    }

    private fun toJson(set: Set<String>): String {
        // Writes the set as a JSON array string, so a set holding a and b becomes ["a","b"].
        return Gson().toJson(set, object : TypeToken<Set<String>>() {}.type)
    }
}
