package com.zalvono.syphotobackup.core.impl.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SkippedFilesDao {
    /**
     * REPLACE conflicts on the _uri primary key. Skipping the same uri again overwrites its path
     * and type instead of adding a row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: SkippedFilesTable)

    @Query("SELECT * FROM SkippedFilesTable")
    fun queryAll(): List<SkippedFilesTable>

    @Query("DELETE FROM SkippedFilesTable")
    fun removeAll()
}
