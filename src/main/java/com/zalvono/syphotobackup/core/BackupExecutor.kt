/*
 * Drains the backup queue one task at a time, uploading each media item and recording the outcome.
 * proceedUpload loops on the head task; determineFileToUpload skips, flags a duplicate or uploads,
 * and checkUploadResult maps the BackupResult to a recorded finish, which removes the task, or to
 * pausePhotoBackup. Pausing sets the shared PBServiceManager.isPaused flag, which ends the loop on
 * its next pass. A counter of successful uploads batches the callback handler's image-database
 * refreshes.
 */
package com.zalvono.syphotobackup.core

import android.app.Service
import android.content.ContentUris
import android.provider.MediaStore
import android.util.Log

import com.zalvono.sylib.util.IOUtils
import com.zalvono.syphotobackup.db.BackupQueueDbHelper
import com.zalvono.syphotobackup.db.BackupQueueTable
import com.zalvono.syphotobackup.item.BackupRecordItem
import com.zalvono.syphotobackup.item.SkippedFilesItem
import com.zalvono.syphotobackup.util.PBUtils
import com.zalvono.syphotobackup.util.PermissionUtil
import com.zalvono.syphotobackup.util.ServiceStatus

class BackupExecutor() {
    companion object {
        private val LOG_TAG = BackupExecutor::class.java.simpleName
        private const val DELAY_LOAD_JOBS_DURATION = 6000L
    }

    /**
     * Successful uploads since the last image-database refresh; reset to zero by updateImageDb.
     */
    private var uploadTaskCounter = 0

    /**
     * Blocks its thread: waits six seconds, then handles tasks until the status becomes STOP or a
     * check returns early. Each pass re-checks pause, listener, permission, queue and setting
     * first.
     */
    internal fun proceedUpload(service: Service, statusChangeListener: PBServiceStatusChangeListener) {
        try {
            Thread.sleep(DELAY_LOAD_JOBS_DURATION)

        } catch (e: InterruptedException) {
            Log.e(LOG_TAG, "Load jobs delay has been interrupted")
        }
        PBServiceManager.updateStatus(ServiceStatus.STARTED)

        while (PBServiceManager.status !== ServiceStatus.STOP) {
            if (PBServiceManager.isPaused) {
                service.stopSelf()
                return
            }
            if (!statusChangeListener.checkAll()) {
                service.stopSelf()
                return
            }
            if (!PermissionUtil.hasPermission(
                    SyPhotoBackup.appContext,
                    PermissionUtil.readExternalStoragePermissions
                )
            ) {
                pausePhotoBackup(service, ServiceStatus.ERROR_NO_STORAGE_PERMISSION)
                return
            }

            // Peek, not poll: the task stays queued until updateLastUploadTimeStamp removes it, so
            // outcomes that neither record nor pause leave it at the head to be tried again on the
            // next pass.
            val currentTask = PBTaskManager.peek()
            if (currentTask == null) {
                PBServiceManager.updateStatus(ServiceStatus.STOP)
                updateImageDb()
                service.stopSelf() // no task left in the queue
                return
            }
            if (!SyPhotoBackup.backupSettings.isBackupActivated()) {
                stopPhotoBackup(service)
                return
            }
            // Queries the task's URI only to learn whether the media row still exists; a null
            // cursor counts as zero rows, so the task is recorded as deleted and dropped.
            val cursor = SyPhotoBackup.appContext.contentResolver
                .query(currentTask.uri, arrayOf(MediaStore.Files.FileColumns._ID), null, null, null)
            val count = cursor?.count ?: 0
            if (count > 0) {
                PBServiceManager.updateStatus(ServiceStatus.UPLOADING)
                determineFileToUpload(service, currentTask)
            } else {
                updateLastUploadTimeStamp(currentTask, false, "FILE_DELETED")
            }
            IOUtils.closeSilently(cursor)
        }
    }

    private fun determineFileToUpload(
        service: Service,
        currentTask: BackupQueueTable
    ) {
        val MD5 = PBUtils.getFileMD5(SyPhotoBackup.appContext, currentTask.uri)

        // Videos are recorded as not uploaded and removed from the queue when photo-only backup is
        // on.
        val noNeedToBackupVideo = SyPhotoBackup.backupSettings.isUploadPhotoOnly() && currentTask.source.isVideo

        when {
            noNeedToBackupVideo -> {
                updateLastUploadTimeStamp(currentTask, false, MD5)
            }
            else -> {
                PBServiceManager.writeLogText("Upload file: ${currentTask.path}${currentTask.fileName}")
                // The duplicate lookup is skipped when the hash is the FILE_DELETED marker, so
                // vanished files never match an existing record.
                val isFileMD5Exist = MD5 != "FILE_DELETED" && SyPhotoBackup.backupDbManager
                    .queryMD5Exist(MD5, currentTask.backupRecordPath)
                val result =
                    if (isFileMD5Exist) BackupUploadManager.PhotoBackupResult(
                        BackupResult.PHOTOBACKUP_DUPLICATE_MD5
                    )
                    else SyPhotoBackup.uploadManager.doPhotoBackup(currentTask)
                checkUploadResult(service, currentTask, result, MD5)
            }
        }
    }

    /**
     * Mirrors the result's exception into settings, then either finishes the task or pauses.
     * Pausing does not return from the loop itself: the next pass sees isPaused and stops the
     * service.
     */
    private fun checkUploadResult(
        service: Service,
        currentTask: BackupQueueTable,
        result: BackupUploadManager.PhotoBackupResult,
        md5: String
    ) {
        if (null != result.exception) {
            SyPhotoBackup.backupSettings
                .setLastBackupException(result.exception.toString())
        } else {
            SyPhotoBackup.backupSettings.clearLastBackupException()
        }
        PBServiceManager.writeLogText("result: ${result.result.name}")
        when (result.result) {
            BackupResult.SUCCESS -> {
                updateLastUploadTimeStamp(currentTask, true, md5)
                // Pre-increment counts this upload first; with a period of 10, the tenth success
                // triggers the refresh and resets the counter.
                if (++uploadTaskCounter >= SyPhotoBackup.updateImageRepoPeriod) {
                    updateImageDb()
                }
            }
            // Recorded as uploaded although nothing was sent.
            BackupResult.PHOTOBACKUP_DUPLICATE_MD5 -> updateLastUploadTimeStamp(currentTask, true, md5)

            BackupResult.NO_SPACE_PERMISSION -> pausePhotoBackup(
                service, ServiceStatus.ERROR_NO_SPACE_PERMISSION
            )

            BackupResult.FAILED_CONNECTION -> pausePhotoBackup(
                service, ServiceStatus.RECONNECTING
            )
            BackupResult.NETWORK_ERROR -> pausePhotoBackup(
                service, ServiceStatus.NO_NETWORK
            )

            BackupResult.NO_SUCH_API -> pausePhotoBackup(
                service, ServiceStatus.ERROR_NO_SUCH_API
            )

            BackupResult.UPLOAD_EXCEED_QUOTA -> pausePhotoBackup(
                service, ServiceStatus.ERROR_EXCEED_QUOTA
            )
            // Only a cancelled video under photo-only mode is finished; any other cancellation
            // leaves the task queued for retry.
            BackupResult.CANCELED -> {
                if (SyPhotoBackup.backupSettings.isUploadPhotoOnly() && currentTask.source.isVideo) {
                    updateLastUploadTimeStamp(currentTask, false, md5)
                }
            }

            BackupResult.FILE_FORMAT_UNSUPPORTED -> {
                val uriPath = ContentUris.withAppendedId(currentTask.source.uri, currentTask.dbId)
                SyPhotoBackup.backupDbManager.insertSkippedFile(
                    uriPath.toString(),
                    currentTask.backupRecordPath,
                    SkippedFilesItem.SkippedType.UNSUPPORTED_FORMAT
                )
                updateLastUploadTimeStamp(currentTask, false, md5)
            }

            // Logged as a corrupted file and recorded with the FILE_DELETED marker instead of its
            // hash, matching the missing-file path in proceedUpload.
            BackupResult.PHOTOBACKUP_FILE_NOT_EXIST -> {
                val uriPath = ContentUris.withAppendedId(currentTask.source.uri, currentTask.dbId)
                SyPhotoBackup.backupDbManager
                    .insertSkippedFile(uriPath.toString(), currentTask.backupRecordPath, SkippedFilesItem.SkippedType.CORRUPTED_FILE)
                updateLastUploadTimeStamp(currentTask, false, "FILE_DELETED")
            }

            BackupResult.API_ERROR -> pausePhotoBackup(
                service, ServiceStatus.ERROR_API, result.errorCode
            )

            BackupResult.CERTIFICATE_UNTRUSTED -> pausePhotoBackup(
                service, ServiceStatus.ERROR_CERTIFICATE_UNTRUSTED
            )

            BackupResult.UNKNOWN -> {
                val e = result.exception
                pausePhotoBackup(service, ServiceStatus.ERROR_UNKNOWN)
                PBServiceManager.writeLogText("ERROR_UNKNOWN: ${e?.message}")
            }
            else -> { }
        }
    }

    /**
     * Finishes a task: writes its backup record, deletes it from the persistent queue table and
     * the in-memory queue, and clears the auto-retry state, then returns the file's modified time
     * from the record.
     */
    private fun updateLastUploadTimeStamp(task: BackupQueueTable, isUploaded: Boolean, md5: String): Long {
        val record = BackupRecordItem.getFromTask(SyPhotoBackup.appContext, task, isUploaded, md5)
        SyPhotoBackup.backupDbManager.insertBackupRecord(record)
        BackupQueueDbHelper.removeBackupQueueTable(task)
        PBTaskManager.poll()
        PBServiceManager.resetAutoRetry()
        return record.fileModifiedTimeStamp
    }

    private fun stopPhotoBackup(service: Service) {
        PBServiceManager.cancelService()
        service.stopSelf()
    }

    /**
     * Can be called without a service, in which case only the shared state changes. isPaused is
     * set first so the upload loop stops on its next pass.
     */
    fun pausePhotoBackup(service: Service?, newStatus: ServiceStatus, errorCode: Int = -1) {
        PBServiceManager.isPaused = true
        SyPhotoBackup.uploadManager.cancelCurrentTask()
        PBServiceManager.updateStatus(newStatus, errorCode)
        // RECONNECTING hands off to the callback handler, whose onReconnectSuccess clears isPaused
        // and restarts the service; other recoverable statuses schedule an automatic retry
        // instead.
        if (newStatus === ServiceStatus.RECONNECTING) {
            SyPhotoBackup.callbackHandler.doReconnect()
        } else if (newStatus.isAutoRetryRecoverable()) {
            PBServiceManager.setAutoRetry()
        }
        Log.i(LOG_TAG, "Backup paused, status = $newStatus, errorCode = $errorCode")
        updateImageDb()
        if (service != null) {
            service.stopSelf()
        }
    }

    /**
     * No-op when nothing was uploaded since the last refresh.
     */
    private fun updateImageDb() {
        if (uploadTaskCounter > 0) {
            SyPhotoBackup.callbackHandler.updateImageDb()
            uploadTaskCounter = 0
        }
    }
}
