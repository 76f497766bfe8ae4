package com.zalvono.syphotobackup.db

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.zalvono.sylib.util.IOUtils
import com.zalvono.syphotobackup.item.FileATMTime
import com.zalvono.syphotobackup.item.MediaStoreSource

/**
 * "BackupQueueTable" is used to store the relative files' information which need to be uploaded.
 * For real uploaded items, please check "BackupRecordTable".
 *
 * @param path          folder path of the file.
 * @param fileName      file name.
 * @param source        which MediaStore content uri id used.
 * @param dbId          content uri id of the item in MediaStore.
 */
@Entity
data class BackupQueueTable(
    @ColumnInfo(name = "file_path")
    var path: String,
    var fileName: String,
    @ColumnInfo(name = "media_store_source")
    var source: MediaStoreSource,
    @PrimaryKey
    @ColumnInfo(name = "media_store_db_id")
    var dbId: Long
) {
    /**
     * Factory kept alongside the constructor so callers can build queue rows without named
     * arguments.
     */
    companion object {
        fun get(path: String, fileName: String, source: MediaStoreSource, dbId: Long): BackupQueueTable =
            BackupQueueTable(path, fileName, source, dbId)
    }

    /**
     * @return  MediaStore content uri of this item.
     */
    val uri: Uri
        get() = ContentUris.withAppendedId(source.uri, dbId)

    /**
     * @return  Complete path of this item, including folder path and file name.
     */
    val backupRecordPath: String
        get() = path + fileName

    /**
     * Reads added, taken and modified times for this item from MediaStore; any field stays -1 when
     * the row or column is missing.
     */
    fun getATMTime(context: Context): FileATMTime {
        var fileATMTime = FileATMTime()
        val columns = arrayOf(
            MediaStore.Images.ImageColumns.DATE_ADDED,
            source.mediaStoreDateTakenColumnName,
            MediaStore.Images.ImageColumns.DATE_MODIFIED
        )
        // Matches on _ID only, so at most one row is expected and the sort order has no effect.
        val selection = MediaStore.Images.ImageColumns._ID + "=?"
        val selectionArgs = arrayOf(dbId.toString())
        val cursor = context.contentResolver.query(
            source.uri,
            columns,
            selection,
            selectionArgs,
            MediaStore.Images.ImageColumns.DATE_ADDED + " ASC"
        )
        try {
            // A null cursor or a deleted MediaStore item leaves the all -1 default.
            if (null != cursor && cursor.moveToFirst()) {
                fileATMTime =
                    FileATMTime(
                        getLongFromCursor(cursor, MediaStore.Images.ImageColumns.DATE_ADDED),
                        getLongFromCursor(cursor, source.mediaStoreDateTakenColumnName),
                        getLongFromCursor(cursor, MediaStore.Images.ImageColumns.DATE_MODIFIED)
                    )
            }
        } finally {
            // Runs even when reading a column throws, so the cursor is never leaked.
            IOUtils.closeSilently(cursor)
        }
        return fileATMTime
    }

    /**
     * Returns -1 when the column is absent, e.g. if the source has no taken-time column.
     */
    private fun getLongFromCursor(cursor: Cursor, name: String): Long {
        val index: Int = cursor.getColumnIndex(name)
        if (index >= 0) {
            val value: Long = cursor.getLong(index)
            return value
        }
        return -1
    }

}
