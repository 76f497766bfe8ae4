/*
 * Maps the backup library's settings interface onto PBConfig, so the library and the app read and
 * write the same stored values. Set-valued properties return a new HashSet built from PBConfig's
 * value. Editing a returned set therefore changes nothing stored until the set is written back
 * through its setter. The source mode is stored as its id and rebuilt through
 * BackupSourceMode.fromId. Change listeners are attached to the SharedPreferences object from
 * PBConfig.getDefaultSharedPreferences.
 */
package com.zalvono.moments.photobackup.impl

import android.content.SharedPreferences

import com.zalvono.moments.photobackup.PBConfig
import com.zalvono.syphotobackup.core.BackupSettings

class MyBackupSettings : BackupSettings() {

    override fun clearLastBackupException() {
        PBConfig.clearLastBackupException()
    }

    /**
     * The getter hands out a copy; to persist an edit, assign the changed set back.
     */
    override var allExternalSourceSet: HashSet<String>
        get() = HashSet(PBConfig.getAllExternalSourceSet())
        set(list) {
            PBConfig.setAllExternalSourceSet(list)
        }

    override fun getAutoRetryCount(): Int {
        return PBConfig.getAutoRetryCount()
    }

    /**
     * This property follows the same copy-on-read rule as allExternalSourceSet.
     */
    override var backupCustomFolderSetExternal: HashSet<String>
        get() = HashSet(PBConfig.getBackupCustomFolderSetExternal())
        set(list) {
            PBConfig.setBackupCustomFolderSetExternal(list)
        }

    override var backupFolderSetExternal: HashSet<String>
        get() = HashSet(PBConfig.getBackupFolderSetExternal())
        set(list) {
            PBConfig.setBackupFolderSetExternal(list)
        }

    /**
     * Only the id is persisted, so reading gives whatever mode fromId maps the stored id to.
     */
    override var backupSourceMode: BackupSourceMode
        get() {
            val id = PBConfig.getBackupSourceMode()
            return BackupSourceMode.fromId(id)
        }
        set(backupSourceMode) {
            PBConfig.setBackupSourceMode(backupSourceMode.id)
        }

    override fun getLastBackupException(): String = PBConfig.getLastBackupException()

    override fun hasSkippedFiles(): Boolean = PBConfig.hasSkippedFiles()

    override fun isBackupActivated(): Boolean = PBConfig.getBackupActivatedpref()

    override var isBackupCustomDCIMChecked: Boolean
        get() = PBConfig.getBackupCustomDCIMChecked()
        set(isChecked) {
            PBConfig.setBackupCustomDCIMChecked(isChecked)
        }

    override fun isUploadChargeOnly(): Boolean = PBConfig.getUploadChargeOnlyPref()

    override fun isUploadPhotoOnly(): Boolean = PBConfig.getUploadPhotoOnlyPref()

    override fun isUploadWifiOnly(): Boolean = PBConfig.getUploadWifipref()

    /**
     * SharedPreferences keeps only a weak reference to the listener, so the caller must hold a
     * strong reference or callbacks may stop.
     */
    override fun registerOnSharedPreferenceChangeListener(
        listener: SharedPreferences.OnSharedPreferenceChangeListener
    ) {
        PBConfig.getDefaultSharedPreferences()
            .registerOnSharedPreferenceChangeListener(listener)
    }

    override fun setAutoRetryCount(count: Int) {
        PBConfig.setAutoRetryCount(count)
    }

    override fun setBackupActivated(isActivate: Boolean) {
        PBConfig.setBackupActivatedpref(isActivate)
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

    /**
     * Removal works only when this is the same listener instance that was registered.
     */
    override fun unregisterOnSharedPreferenceChangeListener(
        listener: SharedPreferences.OnSharedPreferenceChangeListener
    ) {
        PBConfig.getDefaultSharedPreferences()
            .unregisterOnSharedPreferenceChangeListener(listener)
    }
}
