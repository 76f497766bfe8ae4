/*
 * Builds the record of a media item that went through the backup queue, either from a queue entry
 * plus its MediaStore times or by copying a stored record row. The stored source id is turned back
 * into a MediaStore content uri, and the stored times are scaled by 1000 for the file timestamp.
 */
package com.zalvono.syphotobackup.item

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import com.zalvono.syphotobackup.core.impl.db.BackupRecordTable
import com.zalvono.syphotobackup.db.BackupQueueTable

data class BackupRecordItem @JvmOverloads constructor(
    var path: String,
    var dbId: Long,
    var dataSource: String?,
    var addedTime: Long,
    var takenTime: Long,
    var modifiedTime: Long,
    var uploadTime: Long,
    var dbType: Long,
    var hadBeenCleaned : Boolean,
    var uploaded : Boolean,
    var md5: String = "NOT_SUPPORT_MD5"
) {

    /**
     * get mediaStoreUri.
     *
     * @return  MediaStoreUri
     */
    val mediaStoreUri: Uri
        get() {
            return ContentUris.withAppendedId(
                MediaStoreSource.fromLong(dbType).uri,
                dbId
            )
        }

    /**
     * Falls back to the added time when the modified time is negative, since -1 marks a time that
     * could not be read; e.g. modifiedTime -1 and addedTime 1700 give 1700000.
     */
    val fileModifiedTimeStamp: Long
        get() = if (modifiedTime < 0) {
            addedTime * 1000
        } else {
            modifiedTime * 1000
        }


    companion object {
        internal fun getFromTask(
            context: Context,
            task: BackupQueueTable,
            isUploaded: Boolean,
            md5: String
        ): BackupRecordItem {
            // All three times stay -1 when the MediaStore query finds no row for the item.
            val fileATMTime = task.getATMTime(context)
            val uploadTime = System.currentTimeMillis()

            return BackupRecordItem(
                task.backupRecordPath,
                task.dbId,
                "",
                fileATMTime.addedTime,
                fileATMTime.takenTime,
                fileATMTime.modifiedTime,
                uploadTime,
                task.source.toLong(),
                false,
                isUploaded,
                md5
            )
        }

        internal fun getFromRecordTable(recordTable: BackupRecordTable): BackupRecordItem {
            // The upload time is taken now, not read from the row.
            val uploadTime = System.currentTimeMillis()
            return BackupRecordItem(
                recordTable.path,
                recordTable.dbId,
                recordTable.dataSource,
                recordTable.addedTime,
                recordTable.takenTime,
                recordTable.modifiedTime,
                uploadTime,
                recordTable.dbType,
                recordTable.hadBeenCleaned,
                recordTable.uploaded,
                recordTable.md5
            )
        }

    }
}
