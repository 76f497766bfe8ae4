package com.zalvono.syphotobackup.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Provides the interface for accessing the contents of the BackupQueueTable.
 * We will use this to insert and delete from the database.
 */
@Dao
interface BackupQueueDao {
    /**
     * This only removes the queue data.
     * For uploaded items, please check "BackupRecordTable".
     */
    @Query("DELETE FROM BackupQueueTable")
    fun clearBackupQueueTable()

    /**
     * Rows whose media_store_db_id is already queued are skipped, so re-inserting the same item
     * keeps the existing row unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertBackupQueue(list: List<BackupQueueTable>)

    /**
     * Returns an empty list when nothing is queued; no ordering is requested.
     */
    @Query("SELECT * FROM BackupQueueTable")
    fun getBackupQueue(): List<BackupQueueTable>

    /**
     * This only removes the given item from BackupQueueTable, NOT from BackupRecordTable.
     */
    @Delete
    fun removeBackupQueueTable(task: BackupQueueTable)
}
