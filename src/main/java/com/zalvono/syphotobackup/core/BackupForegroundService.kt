/*
 * Foreground service that hosts the upload loop: each start command posts the backup notification,
 * registers the status listener and launches BackupExecutor.proceedUpload on the IO dispatcher;
 * teardown clears the running flag and unregisters the listener.
 */
package com.zalvono.syphotobackup.core

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.zalvono.syphotobackup.notification.BackupNotificationHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BackupForegroundService : Service() {
    companion object {
        fun getIntent(context: Context) = Intent(context, BackupForegroundService::class.java)
    }

    private val pbUploadExecutor = BackupExecutor()
    private val statusChangeListener = PBServiceStatusChangeListener(pbUploadExecutor)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(
            10001,
            BackupNotificationHelper.getBackupServiceNotification(this)
        )
        statusChangeListener.register(this)
        // The executor sleeps and blocks, so it runs off the main thread; being in GlobalScope,
        // the coroutine is not cancelled when the service is destroyed.
        GlobalScope.launch(Dispatchers.IO) {
            pbUploadExecutor.proceedUpload(this@BackupForegroundService, statusChangeListener)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        PBServiceManager.isForegroundServiceRunning = false
        statusChangeListener.unregister()
        stopForeground(true)
        PBServiceManager.writeLogText("BackupForegroundService ended")
        super.onDestroy()
    }

}
