/*
 * Holds backup configuration; subclasses supply storage for the abstract properties. The concrete
 * logic keeps two folder sets. allExternalSourceSet holds every folder already seen.
 * backupFolderSetExternal holds the folders chosen for backup according to the source mode.
 * getUntrackedFolderSet finds unseen folders, and updateBackupFolderSet classifies them and marks
 * them seen, so each folder is classified once until a refresh resets the sets. The log file path
 * lives in a separate "pb_log" preferences file.
 */
package com.zalvono.syphotobackup.core

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.zalvono.syphotobackup.R
import com.zalvono.syphotobackup.item.MediaStoreSource
import com.zalvono.syphotobackup.util.FileUtils
import com.zalvono.syphotobackup.util.PBUtils
import java.util.Locale

abstract class BackupSettings {
    /**
     * id is the stored value read back by fromId; displayId is a string resource.
     */
    enum class BackupSourceMode(val id: Int, val displayId: Int) {
        DCIM(1, R.string.backup_dcim),
        ALL(2, R.string.backup_all),
        CUSTOM(3, R.string.backup_custom);

        val isDCIM: Boolean
            get() = this == DCIM

        val isAll: Boolean
            get() = this == ALL

        val isCustom: Boolean
            get() = this == CUSTOM

        companion object {
            /**
             * Any unknown id, such as 0 or 4, falls back to DCIM.
             */
            fun fromId(id: Int): BackupSourceMode {
                when (id) {
                    ALL.id -> return ALL
                    CUSTOM.id -> return CUSTOM
                    else -> return DCIM
                }
            }
        }
    }

    private val LOG_FILEPATH: String = "log_filepath"

    /**
     * Returns an empty string when no path was stored.
     */
    internal fun getLogFilePath(context: Context): String {
        val logSettings = context.getSharedPreferences("pb_log", Context.MODE_PRIVATE)
        return logSettings.getString(LOG_FILEPATH, "") ?: ""
    }

    internal fun setLogFilePath(context: Context, path: String) {
        val logSettings: SharedPreferences = context.getSharedPreferences("pb_log", Context.MODE_PRIVATE)
        logSettings.edit().putString(LOG_FILEPATH, path).apply()
    }

    abstract var backupSourceMode: BackupSourceMode

    abstract var backupFolderSetExternal: HashSet<String>

    /**
     * Custom mode starts from the user's selection and keeps the seen set, so only never-seen
     * folders are classified on top of it. Other modes clear both sets, so every folder is
     * reclassified for the current mode.
     */
    fun refreshCurrentBackupFolderSet() {
        if (backupSourceMode.isCustom) {
            backupFolderSetExternal = backupCustomFolderSetExternal
        } else {
            allExternalSourceSet = HashSet()
            backupFolderSetExternal = HashSet()
        }
        refreshBackupFolderSet(MediaStoreSource.EXTERNAL_IMAGE)
        refreshBackupFolderSet(MediaStoreSource.EXTERNAL_VIDEO)
    }

    /**
     * Writes nothing when no unseen folders exist.
     */
    fun refreshBackupFolderSet(source: MediaStoreSource) {
        val newFolderSet = getUntrackedFolderSet(source)
        if (newFolderSet.isNotEmpty()) {
            updateBackupFolderSet(newFolderSet)
        }
    }

    /**
     * Lists the MediaStore folders for the source and keeps those missing from
     * allExternalSourceSet; the result is empty when all are seen.
     */
    fun getUntrackedFolderSet(source: MediaStoreSource): HashSet<String> {
        val allExternalSourceSet = allExternalSourceSet
        val externalFolderList = PBUtils.listAllExternalFolders(SyPhotoBackup.appContext, source)
        val newFolderSet: HashSet<String> = HashSet<String>()
        for (folder in externalFolderList) {
            if (!allExternalSourceSet.contains(folder)) {
                newFolderSet.add(folder)
            }
        }
        return newFolderSet
    }

    /**
     * DCIM-path folders are selected in DCIM and ALL mode, and in custom mode only when DCIM is
     * checked. Other folders are selected only in ALL mode. For example, a non-DCIM folder in DCIM
     * mode is only marked seen. Both sets are assigned back at the end, so subclass setters run.
     */
    fun updateBackupFolderSet(untrackedFolderSet: HashSet<String>) {
        val allExternalSourceSet = allExternalSourceSet
        val backupFolderSet = backupFolderSetExternal

        for (folder in untrackedFolderSet) {
            if (PBUtils.isDCIMPath(folder)) {
                if (!backupSourceMode.isCustom
                        || isBackupCustomDCIMChecked
                ) {
                    backupFolderSet.add(folder)
                }
            } else if (backupSourceMode.isAll) {
                backupFolderSet.add(folder)
            }
            allExternalSourceSet.add(folder)
        }
        backupFolderSetExternal = backupFolderSet
        this.allExternalSourceSet = allExternalSourceSet
    }

    /**
     * Lists "DCIM" first when checked, then folder names sorted by lowercase name. DCIM-path
     * folders are skipped in that case, since the DCIM entry covers them. For example, names "b"
     * and "A" with DCIM checked give "DCIM, A, b".
     */
    fun getSelectionCustomDisplayString(dcimChecked: Boolean = isBackupCustomDCIMChecked, selectFolderSet: Set<String> = backupCustomFolderSetExternal): String {
        val folderNames = ArrayList<String?>()
        if (dcimChecked) {
            folderNames.add("DCIM")
        }
        for (folder in selectFolderSet.sortedBy { FileUtils.getFolderName(it).lowercase(Locale.getDefault()) }) {
            if (dcimChecked && PBUtils.isDCIMPath(folder)) {
                continue
            }
            folderNames.add(FileUtils.getFolderName(folder))
        }
        return TextUtils.join(", ", folderNames)
    }
    abstract fun isBackupActivated(): Boolean
    abstract fun setBackupActivated(isActivate: Boolean)
    abstract fun getAutoRetryCount(): Int
    abstract fun setAutoRetryCount(count: Int)
    abstract var allExternalSourceSet: HashSet<String>
    abstract var backupCustomFolderSetExternal: HashSet<String>
    abstract var isBackupCustomDCIMChecked: Boolean
    abstract fun isUploadPhotoOnly(): Boolean
    abstract fun setUploadPhotoOnly(photoOnly: Boolean)
    abstract fun isUploadChargeOnly(): Boolean
    abstract fun setUploadChargeOnly(chargeOnly: Boolean)
    abstract fun isUploadWifiOnly(): Boolean
    abstract fun setUploadWifiOnly(wifiOnly: Boolean)
    abstract fun setHasSkippedFiles(hasSkippedFiles: Boolean)
    abstract fun hasSkippedFiles(): Boolean
    abstract fun setLastBackupException(exception: String)
    abstract fun getLastBackupException(): String
    abstract fun clearLastBackupException()
    abstract fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener)
    abstract fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener)

    companion object {
        const val UPLOAD_PHOTO_ONLY: String = "upload_photo_only"
        const val UPLOAD_CHARGE_ONLY: String = "upload_charge_only"
        const val UPLOAD_WIFI_ONLY: String = "upload_wifi_only"
    }
}
