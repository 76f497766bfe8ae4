/*
 * Implements BackupDbManager by forwarding each call to the DAOs that BackupRecordDbHelper hands
 * out, converting library items to table rows on the way in and rows back to items on the way out.
 * Backup-record calls go to the backup record DAO and key on MediaStoreSource converted with
 * toLong() plus a path. Skipped-file calls go to the skipped-files DAO and also update the
 * has-skipped-files flag in SyPhotoBackup.backupSettings, so the table and the flag change
 * together.
 */
package com.zalvono.syphotobackup.core.impl

import android.net.Uri
import com.zalvono.syphotobackup.core.BackupDbManager
import com.zalvono.syphotobackup.core.SyPhotoBackup
import com.zalvono.syphotobackup.core.impl.db.BackupRecordDbHelper
import com.zalvono.syphotobackup.core.impl.db.BackupRecordTable
import com.zalvono.syphotobackup.core.impl.db.SkippedFilesTable
import com.zalvono.syphotobackup.item.BackupRecordItem
import com.zalvono.syphotobackup.item.MediaStoreSource
import com.zalvono.syphotobackup.item.SkippedFilesItem

class BackupDbManagerImpl : BackupDbManager() {
    override fun markPhotoDeleted(uri: Uri, isDeleted: Boolean) {
        BackupRecordDbHelper.getBackupRecordDao().markPhotoDeleted(uri.toString(), isDeleted)
    }

    override fun queryMaxAddedTime(source: MediaStoreSource, path: String): Long {
        return BackupRecordDbHelper.getBackupRecordDao().queryMaxAddedTime(source.toLong(), path)
    }

    override fun queryMaxTakenTime(source: MediaStoreSource, path: String): Long {
        return BackupRecordDbHelper.getBackupRecordDao().queryMaxTakenTime(source.toLong(), path)
    }

    override fun queryMaxModifiedTime(source: MediaStoreSource, path: String): Long {
        return BackupRecordDbHelper.getBackupRecordDao().queryMaxModifiedTime(source.toLong(), path)
    }

    override fun queryMaxUploadedTime(path: String): Long {
        return BackupRecordDbHelper.getBackupRecordDao().queryMaxUploadTime(path)
    }

    /**
     * Only the MD5 is matched, because backupRecordPath is not passed to the DAO, so a row with
     * this MD5 under any path makes the result true.
     */
    override fun queryMD5Exist(md5: String, backupRecordPath: String): Boolean {
        return BackupRecordDbHelper.getBackupRecordDao().queryMD5List(md5).count() > 0
    }

    override fun insertBackupRecord(record: BackupRecordItem) {
        BackupRecordDbHelper.getBackupRecordDao().insert(
                BackupRecordTable.getFromLibItem(record)
        )
    }

    /**
     * Stores the row built by BackupRecordTable.getCurrentFake for this source and path, through
     * the same insert used for real records.
     */
    override fun insertCurrentFakeBackupRecord(source: MediaStoreSource, path: String) {
        BackupRecordDbHelper.getBackupRecordDao().insert(
                BackupRecordTable.getCurrentFake(source, path)
        )
    }

    /**
     * Takes the first row the path query returns and ignores any further rows; an empty result
     * gives null.
     */
    override fun queryBackupRecordByPath(backupRecordPath: String): BackupRecordItem? {
        val records = BackupRecordDbHelper.getBackupRecordDao().queryPathList(backupRecordPath)
        return if (records.isNotEmpty()) BackupRecordItem.getFromRecordTable(records[0]) else null
    }

    override fun clearBackupRecord(path: String) {
        BackupRecordDbHelper.getBackupRecordDao().removeByPath(path)
    }

    override fun listAllUploadedFilePath(): List<BackupRecordItem> {
        return BackupRecordDbHelper.getBackupRecordDao().listAllUploadedFilePath()
                .map { it.toLibItem() }
    }

    override fun listSkippedFilesList(): List<SkippedFilesItem> {
        return BackupRecordDbHelper.getSkippedFilesDao().queryAll()
                .map { it.toLibItem() }
    }

    /**
     * The row is inserted before the flag is set, so hasSkippedFiles turns true only after an
     * insert that did not throw.
     */
    override fun insertSkippedFile(uri: String, filePath: String, type: SkippedFilesItem.SkippedType) {
        BackupRecordDbHelper.getSkippedFilesDao().insert(SkippedFilesTable(uri, filePath,
                type.id))
        SyPhotoBackup.backupSettings.setHasSkippedFiles(true)
    }

    /**
     * Empties the table first and then resets the flag to false, which keeps the two in step with
     * insertSkippedFile.
     */
    override fun clearSkippedFilesRecord() {
        BackupRecordDbHelper.getSkippedFilesDao().removeAll()
        SyPhotoBackup.backupSettings.setHasSkippedFiles(false)
    }
}
