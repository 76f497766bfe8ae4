/*
 * Contract for the uploader. It uploads one queue entry per doPhotoBackup call and reports the
 * outcome in PhotoBackupResult. It can also cancel or inspect the task in progress.
 */
package com.zalvono.syphotobackup.core

import com.zalvono.syphotobackup.db.BackupQueueTable

abstract class BackupUploadManager {

    abstract fun doPhotoBackup(backupTask: BackupQueueTable): PhotoBackupResult

    abstract fun cancelCurrentTask()

    /**
     * Returns uploading task type.
     * @return true if the task is video.
     */
    abstract fun isCurrentTaskVideo(): Boolean

    /**
     * errorCode, imageId and unitId default to -1. success sets only the two ids, leaving the
     * exception null and errorCode at -1.
     */
    data class PhotoBackupResult(
        var result: BackupResult,
        var exception: Exception? = null,
        var errorCode: Int = -1,
        var imageId: Long = -1,
        var unitId: Long = -1
    ) {
        companion object {
            @JvmStatic
            fun success(imageId: Long, unitId: Long) : PhotoBackupResult {
                return PhotoBackupResult(BackupResult.SUCCESS).also {
                    it.imageId = imageId
                    it.unitId = unitId
                }
            }
        }
    }
}
