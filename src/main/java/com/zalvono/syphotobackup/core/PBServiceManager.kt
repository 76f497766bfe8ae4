/*
 * Holds the shared state of the photo backup and starts, stops and retries it. startService and
 * forceStartService launch a backup service and schedule the media change job if it is not already
 * pending, while cancelService switches backup off and undoes all of that. Every status change
 * goes through updateStatus, which stores the status with an error code and posts it to LiveData.
 * Retry attempts are counted in backupSettings and schedule an alarm. createLogFile must run
 * before writeLogText can write to the file.
 */
package com.zalvono.syphotobackup.core

import android.annotation.SuppressLint
import android.app.job.JobScheduler
import android.content.Intent
import android.icu.text.SimpleDateFormat
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.zalvono.syphotobackup.R
import com.zalvono.syphotobackup.core.SyPhotoBackup.appContext
import com.zalvono.syphotobackup.core.SyPhotoBackup.backupSettings
import com.zalvono.syphotobackup.core.SyPhotoBackup.callbackHandler
import com.zalvono.syphotobackup.core.SyPhotoBackup.uploadManager
import com.zalvono.syphotobackup.core.SyPhotoBackup.writeLog
import com.zalvono.syphotobackup.trigger.MediaChangeJobService
import com.zalvono.syphotobackup.trigger.PBServiceAlarm
import com.zalvono.syphotobackup.util.ServiceStatus
import java.io.File
import java.util.Date

@SuppressLint("StaticFieldLeak")
object PBServiceManager {
    @JvmStatic
    var isPBServiceRunning = false
    @JvmStatic
    var isForegroundServiceRunning = false
    @JvmStatic
    var isBackupScannerRunning = false
    /**
     * Combines only the foreground service and scanner flags. startService relies on this value,
     * while forceStartService checks isPBServiceRunning instead.
     */
    @JvmStatic
    val isServiceRunning: Boolean
        get() = isForegroundServiceRunning || isBackupScannerRunning

    @JvmStatic
    var isReleaseSpaceRunning = false
    @JvmStatic
    val statusLiveData: MutableLiveData<ServiceStatus> = MutableLiveData()
    @JvmStatic
    val isBackupActivatedLiveData = MutableLiveData<Boolean>()

    @JvmStatic
    var status = ServiceStatus.STOP
    @JvmStatic
    var errorCode = -1

    @JvmStatic
    var isPaused = false

    @JvmStatic
    fun startService(ignoreError: Boolean = false) {
        // Skips the start while a backup or release space is running, so repeated calls enqueue no
        // duplicate work.
        if (!isServiceRunning && !isReleaseSpaceRunning) {
            PBJobService.enqueueWork(
                appContext,
                PBJobService.getStartIntent(appContext, ignoreError)
            )
            if (!isMediaChangeJobServiceScheduled()) {
                startMediaChangeJobService()
            }
            isBackupActivatedLiveData.postValue(true)
        }
    }

    @JvmStatic
    fun forceStartService() {
        if (!isPBServiceRunning && !isForegroundServiceRunning && !isReleaseSpaceRunning ) {
            appContext.startService(PBService.getIntent(appContext))
            if (!isMediaChangeJobServiceScheduled()) {
                startMediaChangeJobService()
            }
            isBackupActivatedLiveData.postValue(true)
        }
    }

    @JvmStatic
    fun cancelService() {
        // Turns off activation and pause, then stops the current upload, queued tasks and
        // converted files before stopping the services and the media change job.
        backupSettings.setBackupActivated(false)
        isPaused = false
        isBackupActivatedLiveData.postValue(false)
        uploadManager.cancelCurrentTask()
        PBTaskManager.clear()
        callbackHandler.clearConvertFiles()
        updateStatus(ServiceStatus.STOP)
        resetAutoRetry()
        PBServiceAlarm.cancelCheckAliveAlarm()

        appContext.stopService(Intent(appContext, PBJobService::class.java))
        appContext.stopService(Intent(appContext, BackupForegroundService::class.java))
        cancelMediaChangeJobService()
    }

    internal fun startMediaChangeJobService() {
        val jobInfo  = MediaChangeJobService.getJobInfo()
        appContext.getSystemService(JobScheduler::class.java)?.schedule(jobInfo)
    }

    private fun cancelMediaChangeJobService() {
        if (isMediaChangeJobServiceScheduled()) {
            appContext.getSystemService(JobScheduler::class.java)?.cancel(MediaChangeJobService.JOB_ID)
        }
    }

    private fun isMediaChangeJobServiceScheduled(): Boolean {
        // False when JobScheduler is unavailable; otherwise true only if a pending job has
        // MediaChangeJobService.JOB_ID.
        return appContext.getSystemService(JobScheduler::class.java)?.allPendingJobs?.any {
            it.id == MediaChangeJobService.JOB_ID } ?: false
    }

    private var isAutoRetryActivated = false

    internal fun setAutoRetry() {
        synchronized(isAutoRetryActivated) {
            // The flag keeps only one retry pending. It stays set until autoRetryService or
            // resetAutoRetry clears it, so calls made in the meantime do nothing.
            if (!isAutoRetryActivated) {
                writeLogText("Auto retry: ${backupSettings.getAutoRetryCount()}")

                val count: Int = backupSettings.getAutoRetryCount()
                // Counts 0, 1 and 2 give alarm delays of 10, 60 and 300. From 3 on, no alarm is
                // set until resetAutoRetry puts the count back to 0.
                if (count < AUTO_RETRY_MAX_COUNT) {
                    // Back off longer with each further retry
                    when (count) {
                        0 -> PBServiceAlarm.setAutoRetryAlarm(AUTO_RETRY_TEN_SECONDS)
                        1 -> PBServiceAlarm.setAutoRetryAlarm(AUTO_RETRY_ONE_MINUTE)
                        else -> PBServiceAlarm.setAutoRetryAlarm(AUTO_RETRY_FIVE_MINUTES)
                    }
                    this.isAutoRetryActivated = true
                    backupSettings.setAutoRetryCount(count + 1)
                }
            }
        }
    }

    internal fun autoRetryService() {
        isAutoRetryActivated = false
        isPaused = false
        updateStatus(ServiceStatus.STARTED)
        // ignoreError = true goes into the start intent for this retried run.
        startService(true)
    }

    internal fun resetAutoRetry() {
        PBServiceAlarm.cancelAutoRetryAlarm()
        backupSettings.setAutoRetryCount(0)
        this.isAutoRetryActivated = false
    }

    /**
     * The errorCode default of -1 overwrites any earlier code. The status is logged only when it
     * changes but is stored and posted every time.
     */
    internal fun updateStatus(newStatus: ServiceStatus, errorCode: Int = -1) {
        if (newStatus != status) {
            writeLogText("update status: ${newStatus.name}, errorCode: $errorCode")
        }

        status = newStatus
        this.errorCode = errorCode

        statusLiveData.postValue(newStatus)
    }

    @JvmStatic
    fun getStatusDescription(): String {
        var statusStr = status.getStatusStr(appContext)
        if (status === ServiceStatus.ERROR_UNKNOWN || status === ServiceStatus.ERROR_API) {
            // For example, ERROR_API with errorCode 503 shows error_with_code filled with 503.
            // With -1, the last stored backup exception, if any, is appended in parentheses.
            if (errorCode > 0) {
                statusStr = appContext.getString(R.string.error_with_code, errorCode)
            } else {
                val lastException: String = backupSettings.getLastBackupException()
                if (lastException.isNotEmpty()) {
                    statusStr += " ($lastException)"
                }
            }
        } else {
            statusStr = status.getStatusStr(appContext)
        }
        return statusStr
    }

    private var mLogFile: File? = null

    private const val AUTO_RETRY_TEN_SECONDS = 10
    private const val AUTO_RETRY_ONE_MINUTE = 60
    private const val AUTO_RETRY_FIVE_MINUTES = 300
    private const val AUTO_RETRY_MAX_COUNT = 3
    private const val LOG_TAG = "PBServiceManager"

    internal fun createLogFile() {
        if (writeLog) {
            // Reuses the saved log file path. If that file is gone, a new temp file prefixed
            // pb_log is made in the cache dir and its path is saved.
            var logFile = File(backupSettings.getLogFilePath(appContext))
            if (!logFile.exists()) {
                logFile = File.createTempFile("pb_log", null, appContext.cacheDir)
                backupSettings.setLogFilePath(appContext, logFile.absolutePath)
            }
            mLogFile = logFile
        }
    }

    internal fun writeLogText(string: String) {
        if (writeLog) {
            val curMilli = System.currentTimeMillis()
            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
            // Before createLogFile runs, mLogFile is null and the line goes only to logcat.
            mLogFile?.appendText("[${sdf.format(Date(curMilli))}] $string\n")
            Log.d(LOG_TAG, string)
        }
    }
}
