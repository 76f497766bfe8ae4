package com.zalvono.syphotobackup.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * Provides APIs needed to create the BackupQueueTable and connect the DAO.
 */
@Database(entities = [BackupQueueTable::class], version = 2, exportSchema = true)
@TypeConverters(value = [MediaStoreSourceConverter::class])
abstract class BackupQueueDatabase : RoomDatabase() {

    /**
     * Room generates this accessor; the DAO shares this database's single connection pool.
     */
    abstract fun backupQueueDao(): BackupQueueDao

}
