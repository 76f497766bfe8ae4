package com.zalvono.syphotobackup.core.impl.db

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Raising this version without adding a migration makes Room throw when it opens an existing
 * database.
 */
@Database(entities = [BackupRecordTable::class, SkippedFilesTable::class], version = 2)
abstract class BackupRecordDatabase : RoomDatabase() {
    abstract fun backupRecordDao(): BackupRecordDao

    abstract fun skippedFilesDao(): SkippedFilesDao
}
