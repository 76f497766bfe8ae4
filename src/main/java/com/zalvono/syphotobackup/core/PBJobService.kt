/*
 * Runs backup preparation as queued JobIntentService work. Callers build an intent with
 * getStartIntent and pass it to enqueueWork. onHandleWork then starts the PBServiceManager log and
 * hands off to the BackupScanner that onCreate initialized.
 */
package com.zalvono.syphotobackup.core

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService

class PBJobService : JobIntentService() {
  companion object {
    private val LOG_TAG = PBJobService::class.java.simpleName

    private const val JOB_ID = 1002
    private const val PB_ACTION_IGNORE_ERROR = "pb_action_ignore_error"

    fun getStartIntent(context: Context, isIgnoreError: Boolean = false): Intent {
      return Intent(context, PBJobService::class.java).apply {
        // Only the ignore-error case sets an action, and onHandleWork compares the action with
        // PB_ACTION_IGNORE_ERROR to get the flag it passes to prepareBackup.
        if (isIgnoreError) {
          action = PB_ACTION_IGNORE_ERROR
        }
      }
    }

    /**
     * Enqueue work to be handled by this service.
     */
    fun enqueueWork(context: Context, work: Intent) {
      // All work uses the one fixed JOB_ID, so every call queues onto the same job.
      enqueueWork(context, PBJobService::class.java, JOB_ID, work)
    }
  }

  private val backupScanner = BackupScanner(true)

  override fun onCreate() {
    super.onCreate()
    backupScanner.init(this)
  }

  /**
   * Handles enqueued work by preparing a backup.
   */
  override fun onHandleWork(intent: Intent) {
    PBServiceManager.createLogFile()
    PBServiceManager.writeLogText("PBJobService on HandleWork, serviceManager.status = ${PBServiceManager.status.name}")
    backupScanner.prepareBackup(this, intent.action == PB_ACTION_IGNORE_ERROR)
  }

  override fun onDestroy() {
    PBServiceManager.writeLogText("PBJobService onDestroy")
    super.onDestroy()
  }
}
