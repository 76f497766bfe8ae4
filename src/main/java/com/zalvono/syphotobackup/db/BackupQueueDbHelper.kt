/*
 * Gives the rest of the code static access to the backup queue; every method forwards to the DAO
 * of one shared Room database.
 */
package com.zalvono.syphotobackup.db

import androidx.room.Room
import com.zalvono.syphotobackup.core.SyPhotoBackup

object BackupQueueDbHelper {
    /**
     * Built lazily on the first call, named after the database class, and without main-thread
     * queries allowed, so calls belong off the main thread.
     */
    private val dbInstance: BackupQueueDatabase by lazy {
        Room.databaseBuilder(
            SyPhotoBackup.appContext,
            BackupQueueDatabase::class.java,
            BackupQueueDatabase::class.java.simpleName
        ).build()
    }

    fun getBackupQueue(): List<BackupQueueTable> {
        return dbInstance.backupQueueDao().getBackupQueue()
    }

    fun insertBackupQueue(list: List<BackupQueueTable>) {
        dbInstance.backupQueueDao().insertBackupQueue(list)
    }

    fun removeBackupQueueTable(task: BackupQueueTable) {
        dbInstance.backupQueueDao().removeBackupQueueTable(task)
    }

    fun clearBackupQueueTable() {
        dbInstance.backupQueueDao().clearBackupQueueTable()
    }
}
