/*
 * Decides whether backup may keep uploading under the current charge and network conditions, and
 * pauses or resumes it. register ties it to a Service, reads the current plug state and listens
 * for power changes and preference edits; unregister undoes this and cancels the current upload.
 * Each check either resumes through PBServiceManager, or asks the BackupExecutor to pause with a
 * reason and cancels the upload. It then reports success from PBServiceManager.status.
 */
package com.zalvono.syphotobackup.core

import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.BatteryManager
import android.util.Log
import com.zalvono.syphotobackup.core.SyPhotoBackup.appContext
import com.zalvono.syphotobackup.util.NetworkUtil
import com.zalvono.syphotobackup.util.ServiceStatus

class PBServiceStatusChangeListener  constructor(private val pbUploadExecutor: BackupExecutor) {

    private var mService: Service? = null
    private val backupSettings = SyPhotoBackup.backupSettings
    private val uploadManager = SyPhotoBackup.uploadManager
    private val serviceManager = PBServiceManager
    private var mChargeStatus = -1


    fun register(service: Service) {
        mService = service
        getBatteryStatus()
        powerStatusHelper.register(service)

        backupSettings.registerOnSharedPreferenceChangeListener(onPBConfigChangeListener)
    }

    fun unregister() {
        mService?.let { powerStatusHelper.unregister(it) }
        backupSettings.unregisterOnSharedPreferenceChangeListener(onPBConfigChangeListener)
        uploadManager.cancelCurrentTask()
        mService = null

    }

    /**
     * The network is checked only when the charge check passes, so a missing charger is reported
     * before a network problem.
     */
    fun checkAll(): Boolean {
        if (checkCharge()) {
            return checkNetwork()
        }
        return false
    }

    private fun checkNetwork(): Boolean {
        val status = getNetworkStatus()
        if (status == null) {
            Log.d(LOG_TAG, "network: OK")
            resumeService()
        } else {
            Log.d(LOG_TAG, "network: $status")
            pbUploadExecutor.pausePhotoBackup(mService, status)
            uploadManager.cancelCurrentTask()
        }

        // The result is read from the shared status after pausing or resuming, not from the status
        // computed above.
        return !serviceManager.status.isNoNetwork() && !serviceManager.status.isNoWifi()
    }

    // Returns null when the current network is usable for uploading
    private fun getNetworkStatus(): ServiceStatus? {
        val isNetworkConnected = NetworkUtil.isNetworkConnected(appContext)
        val uploadWifiOnly = SyPhotoBackup.backupSettings.isUploadWifiOnly()
        val isWifiConnected = NetworkUtil.isWifiConnected(appContext)
        // For example, Wi-Fi only with just mobile data gives NO_WIFI. With no connection at all
        // the result is NO_NETWORK whatever the setting.
        return if (uploadWifiOnly && !isWifiConnected || !uploadWifiOnly && !isNetworkConnected) {
            if (!isNetworkConnected) ServiceStatus.NO_NETWORK else ServiceStatus.NO_WIFI
        } else {
            null
        }
    }

    private val onPBConfigChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (serviceManager.status === ServiceStatus.UPLOADING) {
            when (key) {
                "upload_wifi_only" -> checkNetwork()
                "upload_charge_only" -> checkCharge()
                "upload_photo_only" -> checkPhotoOnly()
            }
        }
    }

    private fun checkPhotoOnly() {
        if (SyPhotoBackup.backupSettings.isUploadPhotoOnly() && uploadManager.isCurrentTaskVideo()) {
            uploadManager.cancelCurrentTask()
        }
    }

    private fun getBatteryStatus() {
        val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // A null receiver returns the current sticky battery broadcast without registering
        // anything. EXTRA_PLUGGED is 0 on battery power, and -1 is kept if the extra is missing.
        mService?.registerReceiver(null, intentFilter)
            ?.let { mChargeStatus = it.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) }
    }

    fun checkCharge(): Boolean {
        if (validateChargeCondition()) {
            Log.d(LOG_TAG, "checkCharge OK")
            resumeService()
        } else {
            Log.d(LOG_TAG, "checkCharge GG")
            pbUploadExecutor.pausePhotoBackup(mService, ServiceStatus.NO_CHARGE)
            uploadManager.cancelCurrentTask()
        }

        return !serviceManager.status.isNoCharge()
    }

    fun validateChargeCondition(): Boolean {
        var charge = true
        if (SyPhotoBackup.backupSettings.isUploadChargeOnly()) {
            getBatteryStatus()
            // Only a plug state of 0 fails the check, so an unknown state (-1) counts as charging.
            if (mChargeStatus == 0) {
                charge = false
            }
        }
        return charge
    }

    private fun resumeService() {
        // Resumes only a paused backup that is neither reconnecting nor in an error state;
        // otherwise the status is left alone.
        if (serviceManager.status !== ServiceStatus.RECONNECTING &&
            !serviceManager.status.isError() && serviceManager.isPaused
        ) {
            serviceManager.isPaused = false
            serviceManager.updateStatus(ServiceStatus.STARTED)
        }
    }

    private val powerStatusHelper: PowerStatusHelper =
        PowerStatusHelper(onPowerStatusChanged = { isPowerAcConnected: Boolean -> checkCharge() }
        )

    companion object {
        private val LOG_TAG = PBServiceStatusChangeListener::class.java.simpleName
    }
}
