package com.zalvono.syphotobackup.core.impl.db

import androidx.room.Room
import com.zalvono.syphotobackup.core.SyPhotoBackup

/**
 * DAO calls run on the caller's thread, so callers must stay off the main thread.
 */
object BackupRecordDbHelper {
    /**
     * Built on first use and shared for the process. The file is named after the class's simple
     * name, so renaming the class opens a new, empty database.
     */
    private val dbInstance: BackupRecordDatabase by lazy {
        Room.databaseBuilder(
            SyPhotoBackup.appContext,
            BackupRecordDatabase::class.java,
            BackupRecordDatabase::class.java.simpleName
        ).build()
    }

    fun getBackupRecordDao(): BackupRecordDao = dbInstance.backupRecordDao()

    fun getSkippedFilesDao(): SkippedFilesDao = dbInstance.skippedFilesDao()
}
