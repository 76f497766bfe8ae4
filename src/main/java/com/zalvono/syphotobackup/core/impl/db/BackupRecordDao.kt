/*
 * Room supplies the bodies of the annotated methods from their SQL. The folder queries share one
 * filter on _path, and the one concrete method maps a MediaStore uri string onto the abstract
 * update keyed by type and id.
 */
package com.zalvono.syphotobackup.core.impl.db

import android.content.ContentUris
import android.net.Uri
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.zalvono.syphotobackup.item.MediaStoreSource

/**
 * "path" arguments of the folder queries are folder paths: they match the records whose complete
 * path is that folder followed by a file name, not the records of its subfolders.
 */
@Dao
abstract class BackupRecordDao {
    /**
     * A record that collides on a unique key replaces the existing row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(record: BackupRecordTable)

    @Query("SELECT * FROM BackupRecordTable WHERE _path = :path")
    abstract fun queryPathList(path: String): List<BackupRecordTable>

    @Query("SELECT * FROM BackupRecordTable WHERE _md5 = :md5")
    abstract fun queryMD5List(md5: String): List<BackupRecordTable>

    /**
     * The substr test keeps paths that start with the folder, and the instr test drops any path
     * whose remainder still contains '/'. With "/DCIM/", "/DCIM/a.jpg" matches but "/DCIM/x/b.jpg"
     * does not. The folder must end in '/', or its own files fail the second test. When no row
     * matches, MAX gives NULL and IFNULL turns it into -1.
     */
    @Query("SELECT IFNULL(MAX(_added_time), -1) FROM BackupRecordTable WHERE _db_type = :dbType AND substr(_path, 1, length(:path)) = :path AND instr(substr(_path, length(:path) + 1), '/') = 0")
    abstract fun queryMaxAddedTime(dbType: Long, path: String): Long

    @Query("SELECT IFNULL(MAX(_taken_time), -1) FROM BackupRecordTable WHERE _db_type = :dbType AND substr(_path, 1, length(:path)) = :path AND instr(substr(_path, length(:path) + 1), '/') = 0")
    abstract fun queryMaxTakenTime(dbType: Long, path: String): Long

    @Query("SELECT IFNULL(MAX(_modified_time), -1) FROM BackupRecordTable WHERE _db_type = :dbType AND substr(_path, 1, length(:path)) = :path AND instr(substr(_path, length(:path) + 1), '/') = 0")
    abstract fun queryMaxModifiedTime(dbType: Long, path: String): Long

    /**
     * Unlike the three time queries above, this one has no type filter, so records of every type
     * in the folder count.
     */
    @Query("SELECT IFNULL(MAX(_upload_time), -1) FROM BackupRecordTable WHERE substr(_path, 1, length(:path)) = :path AND instr(substr(_path, length(:path) + 1), '/') = 0")
    abstract fun queryMaxUploadTime(path: String): Long

    @Query("DELETE FROM BackupRecordTable WHERE substr(_path, 1, length(:path)) = :path AND instr(substr(_path, length(:path) + 1), '/') = 0")
    abstract fun removeByPath(path: String)

    @Query("SELECT * FROM BackupRecordTable WHERE _uploaded = 1 AND _had_been_cleaned = 0")
    abstract fun listAllUploadedFilePath(): List<BackupRecordTable>

    @Query("UPDATE BackupRecordTable SET _had_been_cleaned = :isDeleted WHERE _db_type = :dbType AND _db_id = :dbId")
    abstract fun markPhotoDeleted(dbType: Long, dbId: Long, isDeleted: Boolean)

    /**
     * The record is found by the MediaStore uri's collection and id, the parts mediaStoreUri is
     * built from.
     */
    fun markPhotoDeleted(uri: String, isDeleted: Boolean) {
        // Returns without any update when no source uri followed by '/' starts the string. The '/'
        // stops one collection from matching another whose name merely extends it.
        val source = MediaStoreSource.values().firstOrNull { uri.startsWith(it.uri.toString() + "/") } ?: return
        // ContentUris.parseId reads the last path segment as the id; for example, a uri ending in
        // /42 gives 42.
        markPhotoDeleted(source.toLong(), ContentUris.parseId(Uri.parse(uri)), isDeleted)
    }
}
