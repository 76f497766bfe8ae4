/*
 * Storage contract the backup engine uses to keep per-file backup records, skipped files and the
 * latest taken, added, modified and uploaded times per source and path. Implementations supply all
 * storage; the executor writes one record per finished queue task through insertBackupRecord and
 * logs skipped files through insertSkippedFile.
 */
package com.zalvono.syphotobackup.core

import android.net.Uri

import com.zalvono.syphotobackup.item.BackupRecordItem
import com.zalvono.syphotobackup.item.MediaStoreSource
import com.zalvono.syphotobackup.item.SkippedFilesItem

abstract class BackupDbManager {
    abstract fun queryBackupRecordByPath(backupRecordPath: String): BackupRecordItem?
    abstract fun queryMaxTakenTime(source: MediaStoreSource, path: String): Long
    abstract fun queryMaxAddedTime(source: MediaStoreSource, path: String): Long
    abstract fun queryMaxModifiedTime(source: MediaStoreSource, path: String): Long
    abstract fun queryMaxUploadedTime(path: String) : Long
    abstract fun insertBackupRecord(record: BackupRecordItem)
    abstract fun insertSkippedFile(uri: String, filePath: String, type: SkippedFilesItem.SkippedType)
    abstract fun markPhotoDeleted(uri: Uri, isDeleted: Boolean)
    abstract fun insertCurrentFakeBackupRecord(source: MediaStoreSource, path: String)
    abstract fun listAllUploadedFilePath(): List<BackupRecordItem>
    abstract fun listSkippedFilesList(): List<SkippedFilesItem>
    abstract fun clearBackupRecord(path: String)
    abstract fun clearSkippedFilesRecord()
    /**
     * Defaults to false, so duplicate-content skipping happens only when a subclass overrides it.
     */
    open fun queryMD5Exist(md5: String, backupRecordPath: String) = false
}
