/*
 * Routes the app's own action strings and several system broadcasts to backup steps, and only when
 * backup is activated. Most connectivity, charging and alarm actions enqueue the same PBJobService
 * start work. The add and ignore actions come from the new-source notification and carry a folder
 * path extra. The companion builders make explicit intents aimed at this receiver.
 */
package com.zalvono.syphotobackup.trigger

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import com.zalvono.syphotobackup.core.PBJobService
import com.zalvono.syphotobackup.core.PBServiceManager
import com.zalvono.syphotobackup.core.SyPhotoBackup
import com.zalvono.syphotobackup.notification.BackupNotificationHelper

class PBBroadcastReceiver: BroadcastReceiver() {
	companion object {
		const val INTENT_KEY_FOLDER_PATH = "intent_key_folder_path"
		const val CONNECTIVITY_SERVICE_AVAILABLE = "connectivity_service_available"
		const val CHARGE_STATUS_AVAILABLE = "charge_status_available"
		const val CHECK_SERVICE_ALIVE = "check_service_alive"
		const val SERVICE_AUTO_RETRY = "service_auto_retry"
		const val PB_ACTION_ADD_SOURCE = "pb_action_add_source"
		const val PB_ACTION_IGNORE_SOURCE = "pb_action_ignore_source"

		fun getIgnoreIntent(context: Context, path: String): Intent = Intent(context, PBBroadcastReceiver::class.java).apply {
			action = PB_ACTION_IGNORE_SOURCE
			putExtra(INTENT_KEY_FOLDER_PATH, path)
		}

		fun getAddIntent(context: Context, path: String): Intent = Intent(context, PBBroadcastReceiver::class.java).apply {
			action = PB_ACTION_ADD_SOURCE
			putExtra(INTENT_KEY_FOLDER_PATH, path)
		}

		fun getConnectivityAvailableIntent(context: Context): Intent = Intent(context, PBBroadcastReceiver::class.java).apply {
			action = CONNECTIVITY_SERVICE_AVAILABLE
		}

		fun getChargeAvailableIntent(context: Context): Intent = Intent(context, PBBroadcastReceiver::class.java).apply {
			action = CHARGE_STATUS_AVAILABLE
		}
	}

	/**
	 * A getter, so each broadcast reads the current settings object rather than one captured when
	 * the receiver was created.
	 */
	private val backupSettings get() = SyPhotoBackup.backupSettings

	override fun onReceive(context: Context?, intent: Intent?) {
		if (context == null || intent == null) return
		// Every action is dropped while backup is off, including the ignore action, so the
		// notification then stays shown.
		if (!backupSettings.isBackupActivated()) {
			return
		}

		when (intent.action) {
			CONNECTIVITY_SERVICE_AVAILABLE,
			CHARGE_STATUS_AVAILABLE,
			CHECK_SERVICE_ALIVE,
			Intent.ACTION_POWER_CONNECTED,
			WifiManager.WIFI_STATE_CHANGED_ACTION -> {
				// These five actions all enqueue the same start work.
				PBJobService.enqueueWork(context, PBJobService.getStartIntent(context))
			}
			SERVICE_AUTO_RETRY -> {
				PBServiceManager.autoRetryService()
			}
			Intent.ACTION_BOOT_COMPLETED -> {
				PBServiceManager.startService()
			}
			Intent.ACTION_PACKAGE_REPLACED -> {
				// The data is a package URI, so schemeSpecificPart is the bare package name, for
				// example "package:com.example" gives "com.example"; the service restarts only
				// when this app itself was replaced.
				val packageName = intent.data
				if (packageName?.schemeSpecificPart == context.packageName) {
					PBServiceManager.startService()
				}
			}
			PB_ACTION_ADD_SOURCE -> {
				BackupNotificationHelper.cancelNewSrcFoundNotification()
				// Without the extra, only the notification is cancelled and nothing is added.
				val filePath = intent.extras?.getString(INTENT_KEY_FOLDER_PATH)
				if (filePath != null) {
					// The set is changed in place and then assigned back, so the property setter
					// runs with the new path; both external folder sets receive it before backup
					// work is enqueued.
					backupSettings.backupFolderSetExternal = backupSettings.backupFolderSetExternal.apply { add(filePath) }
					backupSettings.backupCustomFolderSetExternal = backupSettings.backupCustomFolderSetExternal.apply { add(filePath) }
					PBJobService.enqueueWork(context, PBJobService.getStartIntent(context))
				}
			}
			PB_ACTION_IGNORE_SOURCE -> {
				BackupNotificationHelper.cancelNewSrcFoundNotification()
			}
		}
	}
}
