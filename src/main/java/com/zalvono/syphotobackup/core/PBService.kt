/*
 * Runs backup preparation in a started service. onCreate marks PBServiceManager as running and
 * initializes the scanner. Each start command launches preparation on the IO dispatcher, and
 * onDestroy clears the flag and tells the scanner to stop.
 */
package com.zalvono.syphotobackup.core

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PBService : Service() {
  companion object {
    private val LOG_TAG = PBService::class.java.simpleName

    fun getIntent(context: Context): Intent {
      return Intent(context, PBService::class.java)
    }
  }

  private val backupScanner = BackupScanner(false)

  override fun onBind(intent: Intent?): IBinder? {
    return null
  }

  override fun onCreate() {
    super.onCreate()
    PBServiceManager.isPBServiceRunning = true
    backupScanner.init(this)
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // GlobalScope ties the coroutine to no lifecycle, so onStartCommand returns at once while
    // preparation goes on, and every start passes true to ignore errors.
    GlobalScope.launch(Dispatchers.IO) {
      PBServiceManager.createLogFile()
      PBServiceManager.writeLogText("PBService on HandleWork, serviceManager.status = ${PBServiceManager.status.name}")
      backupScanner.prepareBackup(this@PBService, true)
    }
    return super.onStartCommand(intent, flags, startId)
  }

  override fun onDestroy() {
    PBServiceManager.isPBServiceRunning = false
    backupScanner.markStop()
    super.onDestroy()
  }
}
