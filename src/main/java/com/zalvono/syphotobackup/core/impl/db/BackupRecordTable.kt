package com.zalvono.syphotobackup.core.impl.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.zalvono.syphotobackup.item.BackupRecordItem
import com.zalvono.syphotobackup.item.MediaStoreSource

/**
 * One backed-up file (or a fake entry marking a folder as backed up up to a point in time).
 * "_path" is the complete path, folder path and file name; "_db_type" is the MediaStoreSource as Long.
 */
@Entity(primaryKeys = ["_path", "_db_type"])
data class BackupRecordTable(
    @ColumnInfo(name = "_path") var path: String,
    @ColumnInfo(name = "_db_id") var dbId: Long,
    @ColumnInfo(name = "_data_source") var dataSource: String?,
    @ColumnInfo(name = "_added_time") var addedTime: Long,
    @ColumnInfo(name = "_taken_time") var takenTime: Long,
    @ColumnInfo(name = "_modified_time") var modifiedTime: Long,
    @ColumnInfo(name = "_upload_time") var uploadTime: Long,
    @ColumnInfo(name = "_db_type") var dbType: Long,
    @ColumnInfo(name = "_had_been_cleaned") var hadBeenCleaned: Boolean,
    @ColumnInfo(name = "_uploaded") var uploaded: Boolean,
    @ColumnInfo(name = "_md5") var md5: String
) {
    /**
     * The argument order must follow BackupRecordItem's constructor. Several fields share the
     * types Long or Boolean, so swapping two of them would still compile.
     */
    fun toLibItem(): BackupRecordItem = BackupRecordItem(path, dbId, dataSource, addedTime, takenTime,
        modifiedTime, uploadTime, dbType, hadBeenCleaned, uploaded, md5)

    companion object {
        // The same positional order applies here. The compiler cannot catch a swap between the
        // Long times or between the two Boolean flags.
        fun getFromLibItem(item: BackupRecordItem): BackupRecordTable = BackupRecordTable(item.path, item.dbId,
            item.dataSource, item.addedTime, item.takenTime, item.modifiedTime, item.uploadTime, item.dbType,
            item.hadBeenCleaned, item.uploaded, item.md5)

        /**
         * A record dated now for the folder, so that only media added, taken or modified later is
         * backed up. MediaStore keeps added and modified times in seconds and taken time in
         * milliseconds.
         */
        fun getCurrentFake(source: MediaStoreSource, path: String): BackupRecordTable {
            val now = System.currentTimeMillis()
            // Integer division truncates, so 1700000000999 ms becomes 1700000000 s. The fake's
            // second-based times therefore never run ahead of now.
            val nowInSeconds = now / 1000
            // The key is path plus dbType. Appending source.name as well keeps the image and video
            // fakes for one folder on separate rows. Upload and taken times stay in milliseconds.
            return BackupRecordTable(path + source.name, -1, "", nowInSeconds, now, nowInSeconds, now,
                source.toLong(), false, false, "FAKE_MD5")
        }
    }
}
