package com.zalvono.moments.photobackup.impl

import android.content.SharedPreferences

import com.zalvono.moments.photobackup.PBConfig
import com.zalvono.syphotobackup.core.BackupSettings

/**
 * Each setting maps one-to-one onto a PBConfig preference, so the engine and the app read and
 * write the same stored values.
 */
class MyBackupSettings : BackupSettings() {

    override fun clearLastBackupException() {
        PBConfig.clearLastBackupException()
    }

    /**
     * The preference set is wrapped in a new HashSet, so changes the caller makes to the returned
     * set do not alter the collection PBConfig returned.
     */
    override fun getAllExternalSourceSet(): HashSet<String> =
        HashSet(PBConfig.getAllExternalSourceSet())

    override fun getAutoRetryCount(): Int {
        return PBConfig.getAutoRetryCount()
    }

    /**
     * Returns a new HashSet for the same reason, so the caller's edits stay out of the collection
     * PBConfig returned.
     */
    override fun getBackupCustomFolderSetExternal(): HashSet<String> =
        HashSet(PBConfig.getBackupCustomFolderSetExternal())

    override fun getBackupFolderSetExternal(): HashSet<String> =
        HashSet(PBConfig.getBackupFolderSetExternal())

    /**
     * The mode is stored as its numeric id; fromId turns it back, so ids must stay stable across
     * releases.
     */
    override fun getBackupSourceMode(): BackupSourceMode {
        val id = PBConfig.getBackupSourceMode()
        return BackupSourceMode.fromId(id)
    }

    override fun getLastBackupException(): String = PBConfig.getLastBackupException()

    override fun hasSkippedFiles(): Boolean = PBConfig.hasSkippedFiles()

    override fun isBackupActivated(): Boolean = PBConfig.getBackupActivatedpref()

    override fun isBackupCustomDCIMChecked(): Boolean = PBConfig.getBackupCustomDCIMChecked()

    override fun isUploadChargeOnly(): Boolean = PBConfig.getUploadChargeOnlyPref()

    override fun isUploadPhotoOnly(): Boolean = PBConfig.getUploadPhotoOnlyPref()

    override fun isUploadWifiOnly(): Boolean = PBConfig.getUploadWifipref()

    /**
     * Listeners are registered on the default shared preferences, so they fire for changes made
     * through any PBConfig setter as well as the ones here.
     */
    override fun registerOnSharedPreferenceChangeListener(
        listener: SharedPreferences.OnSharedPreferenceChangeListener
    ) {
        PBConfig.getDefaultSharedPreferences()
            .registerOnSharedPreferenceChangeListener(listener)
    }

    override fun setAllExternalSourceSet(list: HashSet<String>) {
        PBConfig.setAllExternalSourceSet(list)
    }

    override fun setAutoRetryCount(count: Int) {
        PBConfig.setAutoRetryCount(count)
    }

    override fun setBackupActivated(isActivate: Boolean) {
        PBConfig.setBackupActivatedpref(isActivate)
    }

    override fun setBackupCustomDCIMChecked(isChecked: Boolean) {
        PBConfig.setBackupCustomDCIMChecked(isChecked)
    }

    override fun setBackupCustomFolderSetExternal(list: HashSet<String>) {
        PBConfig.setBackupCustomFolderSetExternal(list)
    }

    override fun setBackupFolderSetExternal(list: HashSet<String>) {
        PBConfig.setBackupFolderSetExternal(list)
    }

    override fun setBackupSourceMode(backupSourceMode: BackupSourceMode) {
        PBConfig.setBackupSourceMode(backupSourceMode.id)
    }

    override fun setHasSkippedFiles(hasSkippedFiles: Boolean) {
        PBConfig.setHasSkippedFiles(hasSkippedFiles)
    }

    override fun setLastBackupException(exception: String) {
        PBConfig.setLastBackupException(exception)
    }

    override fun setUploadChargeOnly(chargeOnly: Boolean) {
        PBConfig.setUploadChargeOnlyPref(chargeOnly)
    }

    override fun setUploadPhotoOnly(photoOnly: Boolean) {
        PBConfig.setUploadPhotoOnlyPref(photoOnly)
    }

    override fun setUploadWifiOnly(wifiOnly: Boolean) {
        PBConfig.setUploadWifipref(wifiOnly)
    }

    override fun unregisterOnSharedPreferenceChangeListener(
        listener: SharedPreferences.OnSharedPreferenceChangeListener
    ) {
        // The unregister call must pass the same listener instance that was registered, or the
        // registration stays active.
        PBConfig.getDefaultSharedPreferences()
            .unregisterOnSharedPreferenceChangeListener(listener)
    }
}
