/*
 * Decides whether a photo backup pass should run inside a Service, builds the upload job queue,
 * and hands it to an uploader. prepareBackup is the entry point; init must run first so the status
 * listener is registered, and markStop unregisters it again. The queue comes either from the
 * persisted database queue or from a scan of MediaStore image and video folders. That scan is then
 * saved back to the database. Control and state are shared through PBServiceManager flags (status,
 * isPaused, isBackupScannerRunning) and the PBTaskManager queue. stopSilently lets a background
 * job yield to an already running backup service without clearing the running flag.
 */
package com.zalvono.syphotobackup.core

import android.app.Service
import android.os.Build
import com.zalvono.syphotobackup.db.BackupQueueDbHelper
import com.zalvono.syphotobackup.item.MediaStoreSource
import com.zalvono.syphotobackup.notification.BackupNotificationHelper
import com.zalvono.syphotobackup.trigger.PBServiceAlarm
import com.zalvono.syphotobackup.util.PBUtils
import com.zalvono.syphotobackup.util.PermissionUtil
import com.zalvono.syphotobackup.util.ServiceStatus
import java.util.concurrent.locks.ReentrantLock

/**
 * When isBackgroundJob is true, the scanner yields to a running service: prepareBackup skips
 * scanning and loadJobs aborts silently.
 */
class BackupScanner(private val isBackgroundJob: Boolean) {

    /**
     * Set only in loadJobs; once true, markStop leaves isBackupScannerRunning untouched and
     * calculateBackupSourceSet starts no upload.
     */
    private var stopSilently = false
    private val backupSettings: BackupSettings = SyPhotoBackup.backupSettings
    private val pbUploadExecutor: BackupExecutor = BackupExecutor()
    private val statusChangeListener: PBServiceStatusChangeListener = PBServiceStatusChangeListener(pbUploadExecutor)
    /**
     * Serializes the permission check, folder-set update and job loading for one media source at a
     * time.
     */
    private val jobLock: ReentrantLock = ReentrantLock()

    /**
     * Must be called before prepareBackup, because validateChargeCondition and checkCharge depend
     * on the listener registered here.
     */
    fun init(service: Service) {
        PBServiceManager.writeLogText("BackupScanner init")
        statusChangeListener.register(service)
    }

    /**
     * If backup is deactivated, cancels and stops. Otherwise it skips all work while uploading, or
     * when a background job finds the service running, and in those cases leaves the service
     * alive. ignoreError forces an unpause and the PREPARING status. Without it, scanning needs a
     * recoverable status and a valid charge condition.
     */
    fun prepareBackup(service: Service, ignoreError: Boolean) {
        if (!SyPhotoBackup.backupSettings.isBackupActivated()) {
            stopPhotoBackup(service)
            stopSelf(service)
        } else {
            PBServiceAlarm.resetCheckAliveAlarm()
            if (PBServiceManager.status != ServiceStatus.UPLOADING &&
                    (!isBackgroundJob || !PBServiceManager.isServiceRunning)) {
                // Set before scanning because loadJobs and the queue check after scanning read it;
                // clearing it elsewhere aborts the scan.
                PBServiceManager.isBackupScannerRunning = true
                PBServiceManager.writeLogText("Ignore error: $ignoreError")
                if (ignoreError) {
                    PBServiceManager.isPaused = false
                    PBServiceManager.updateStatus(ServiceStatus.PREPARING)
                    calculateBackupSourceSet(service)
                } else if (!PBServiceManager.status.isUnrecoverableError() && statusChangeListener.validateChargeCondition()) {
                    calculateBackupSourceSet(service)
                }
                // Reached on both branches, so the scanner's service is stopped once scanning
                // returns, whether or not a scan ran.
                stopSelf(service)
            }
        }
    }

    fun markStop() {
        statusChangeListener.unregister()
        if (!stopSilently) {
            PBServiceManager.isBackupScannerRunning = false
            PBServiceManager.writeLogText("BackupScanner stopSelf")
        } else {
            PBServiceManager.writeLogText("BackupScanner stopSilently")
        }
    }

    private fun stopSelf(service: Service) {
        markStop()
        service.stopSelf()
    }

    /**
     * A non-empty persisted queue is resumed as is, with no rescan. Otherwise the task list is
     * cleared, images and then videos are scanned, and the result is persisted. A missing
     * permission pauses backup with ERROR_NO_STORAGE_PERMISSION; a status abort only stops.
     */
    private fun calculateBackupSourceSet(service: Service) {
        SyPhotoBackup.callbackHandler.clearConvertFiles()
        val dbBackupQueue = BackupQueueDbHelper.getBackupQueue()
        PBServiceManager.writeLogText("dbBackupQueue size:" + dbBackupQueue.size)
        if (dbBackupQueue.isNotEmpty()) {
            PBTaskManager.mergeJob(dbBackupQueue)
        } else {
            try {
                PBTaskManager.clear()
                prepareBackupSourceSet(service, MediaStoreSource.EXTERNAL_IMAGE)
                prepareBackupSourceSet(service, MediaStoreSource.EXTERNAL_VIDEO)
                BackupQueueDbHelper.insertBackupQueue(PBTaskManager.remainJobQueue)
            } catch (e: SecurityException) {
                pbUploadExecutor.pausePhotoBackup(service, ServiceStatus.ERROR_NO_STORAGE_PERMISSION)
                stopSelf(service)
                return
            } catch (e: ServiceStatusException) {
                stopSelf(service)
                return
            }
        }
        // Nothing to upload, or the scanner was stopped meanwhile: wipes the persisted queue and
        // reports STOP.
        if (PBTaskManager.queueSize == 0 || !PBServiceManager.isBackupScannerRunning) {
            BackupQueueDbHelper.clearBackupQueueTable()
            PBServiceManager.updateStatus(ServiceStatus.STOP)
            return
        }
        // Upload starts only when not yielding, the charge check passes and backup is not paused.
        if (!stopSilently && statusChangeListener.checkCharge() && !PBServiceManager.isPaused) {
            // Strictly greater: with a threshold of 50, 51 jobs go to the foreground service,
            // while 50 stay with the executor and this scanner's listener.
            if (PBTaskManager.queueSize > SyPhotoBackup.foregroundBackupThreshold) {
                PBServiceManager.isForegroundServiceRunning = true
                statusChangeListener.unregister()
                val intent = BackupForegroundService.getIntent(service)
                // From API 26, a service started from the background must use
                // startForegroundService.
                if (Build.VERSION.SDK_INT >= 26) {
                    service.startForegroundService(intent)
                } else {
                    service.startService(intent)
                }
            } else {
                pbUploadExecutor.proceedUpload(service, statusChangeListener)
            }
        }
    }

    /**
     * Throws SecurityException without read-storage permission; calculateBackupSourceSet catches
     * it and pauses backup.
     */
    private fun prepareBackupSourceSet(service: Service, source: MediaStoreSource) {
        jobLock.lock()
        try {
            if (!PermissionUtil.hasPermission(SyPhotoBackup.appContext, PermissionUtil.readExternalStoragePermissions)) {
                throw SecurityException()
            }
            updateNewFolderSet(service, source)
            loadJobs(service, source)
        } finally {
            jobLock.unlock()
        }
    }

    /**
     * In custom mode, each new folder with pending uploads gets a notification. DCIM folders are
     * skipped when custom DCIM is checked, because updateBackupFolderSet adds them anyway. All new
     * folders are then recorded as seen.
     */
    private fun updateNewFolderSet(service: Service, source: MediaStoreSource) {
        val untrackedFolderSet = backupSettings.getUntrackedFolderSet(source)
        if (backupSettings.backupSourceMode.isCustom) {
            for (untrackedFolder in untrackedFolderSet) {
                if ((!backupSettings.isBackupCustomDCIMChecked || !PBUtils.isDCIMPath(untrackedFolder)) && PBTaskManager.getUploadJobPreviewSize(untrackedFolder, source) > 0) {
                    BackupNotificationHelper.notifyNewSrcFound(service, untrackedFolder)
                }
            }
        }
        backupSettings.updateBackupFolderSet(untrackedFolderSet)
    }

    /**
     * Iterates the same backupFolderSetExternal for both images and videos and rechecks conditions
     * before each folder. Deactivation returns quietly. A running service during a background job
     * throws and sets stopSilently. A failed charge check or a stopped scanner throws plainly.
     */
    @Throws(ServiceStatusException::class)
    private fun loadJobs(service: Service, source: MediaStoreSource) {
        for (folder in backupSettings.backupFolderSetExternal) {
            if (!backupSettings.isBackupActivated()) {
                stopPhotoBackup(service)
                return
            } else if (PBServiceManager.isPBServiceRunning && isBackgroundJob) {
                stopSilently = true
                throw ServiceStatusException()
            } else if (!statusChangeListener.checkCharge() || !PBServiceManager.isBackupScannerRunning) {
                throw ServiceStatusException()
            } else {
                PBServiceManager.writeLogText("Source: " + source.uri + ", Folder: " + folder)
                val folderUploadJobQueue = PBTaskManager.getUploadJobListForFolder(folder, source)
                if (folderUploadJobQueue.isNotEmpty()) {
                    // PREPARING is reported only when a folder actually yields jobs.
                    PBServiceManager.updateStatus(ServiceStatus.PREPARING)
                    PBTaskManager.mergeJob(folderUploadJobQueue)
                }
            }
        }
    }

    private fun stopPhotoBackup(service: Service) {
        PBServiceManager.cancelService()
        stopSelf(service)
    }

}
