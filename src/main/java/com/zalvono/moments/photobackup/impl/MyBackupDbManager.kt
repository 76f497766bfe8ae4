/*
 * Implements the backup library's record store by forwarding each call to the BackupRecordsUtil
 * singleton. It adds the application Context where that helper takes one, and it turns a Uri into
 * its string form. The only state held here is that context; uploaded, fake current and
 * skipped-file records all live behind BackupRecordsUtil. Two calls drop their input:
 * clearBackupRecord does nothing, and queryMD5Exist ignores the record path.
 */
package com.zalvono.moments.photobackup.impl

import android.content.Context
import android.net.Uri

import com.zalvono.moments.photobackup.BackupRecordsUtil
import com.zalvono.syphotobackup.core.BackupDbManager
import com.zalvono.syphotobackup.item.BackupRecordItem
import com.zalvono.syphotobackup.item.MediaStoreSource
import com.zalvono.syphotobackup.item.SkippedFilesItem

/**
 * appContext is passed only to the two skipped-file calls (clear and insert).
 */
class MyBackupDbManager(private val appContext: Context) : BackupDbManager() {

    override fun clearSkippedFilesRecord() {
        BackupRecordsUtil.getInstance().clearSkippedFilesRecord(appContext)
    }

    override fun insertBackupRecord(record: BackupRecordItem) {
        BackupRecordsUtil.getInstance().addEntry(record)
    }

    override fun insertCurrentFakeBackupRecord(source: MediaStoreSource, path: String) {
        BackupRecordsUtil.getInstance().addCurrentFakeEntry(source, path)
    }

    /**
     * Asking to clear a path's record has no effect, so later queries for that path still see its
     * records.
     */
    override fun clearBackupRecord(path: String) {
        // not support
    }

    override fun insertSkippedFile(
        uri: String,
        filePath: String,
        type: SkippedFilesItem.SkippedType
    ) {
        BackupRecordsUtil.getInstance().insertSkippedFile(appContext, uri, filePath, type)
    }

    override fun listAllUploadedFilePath(): List<BackupRecordItem> =
        BackupRecordsUtil.getInstance().listAllUploadedFilePath()

    override fun listSkippedFilesList(): List<SkippedFilesItem> =
        BackupRecordsUtil.getInstance().listSkippedFilesRecord()

    override fun markPhotoDeleted(uri: Uri, isDeleted: Boolean) {
        // The store receives uri.toString(), so entries are matched on that string form, not on
        // the Uri object.
        BackupRecordsUtil.getInstance().markPhotoDeleted(uri.toString(), isDeleted)
    }

    override fun queryBackupRecordByPath(backupRecordPath: String): BackupRecordItem? =
        BackupRecordsUtil.getInstance().queryBackupRecordByPath(backupRecordPath)

    override fun queryMaxAddedTime(
        source: MediaStoreSource,
        path: String
    ): Long = BackupRecordsUtil.getInstance().queryMaxAddedTime(source, path)

    override fun queryMaxModifiedTime(
        source: MediaStoreSource,
        path: String
    ): Long = BackupRecordsUtil.getInstance().queryMaxModifiedTime(source, path)

    override fun queryMaxTakenTime(
        source: MediaStoreSource,
        path: String
    ): Long = BackupRecordsUtil.getInstance().queryMaxTakenTime(source, path)

    /**
     * Unlike the other queryMax calls, this one is keyed by path alone, with no MediaStoreSource.
     */
    override fun queryMaxUploadedTime(path: String): Long =
        BackupRecordsUtil.getInstance().queryMaxUploadedTime(path)

    /**
     * backupRecordPath is not forwarded, so a hash stored under any path counts as existing.
     */
    override fun queryMD5Exist(
        md5: String,
        backupRecordPath: String
    ): Boolean = BackupRecordsUtil.getInstance().queryMD5Exist(md5)
}
