/*
 * Extension points for the backup engine: subclasses override reconnect, image-database refresh
 * and cleanup hooks, and report reconnect results, success clearing the pause and restarting the
 * service.
 */
package com.zalvono.syphotobackup.core

import com.zalvono.syphotobackup.util.ServiceStatus

abstract class BackupCallbackHandler {
    open fun doReconnect() { }

    open fun updateImageDb() { }

    open fun clearConvertFiles() { }

    fun onReconnectSuccess() {
        PBServiceManager.isPaused = false
        PBServiceManager.updateStatus(ServiceStatus.STARTED)
        PBServiceManager.startService()
    }

    @JvmOverloads
    fun onReconnectFailed(errorCode: Int = -1) {
        PBServiceManager.updateStatus(ServiceStatus.ERROR_LOGIN_FAILED, errorCode)
    }
}
