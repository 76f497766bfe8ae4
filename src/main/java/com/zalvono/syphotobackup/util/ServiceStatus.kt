/*
 * Lists the backup service states, each tied to a string resource id, and groups them through
 * predicates that decide how a state is shown and handled. Several states share one message, such
 * as STARTED, UPLOADING and WAITING.
 */
package com.zalvono.syphotobackup.util

import android.content.Context
import com.zalvono.syphotobackup.R
import com.zalvono.syphotobackup.core.SyPhotoBackup

enum class ServiceStatus(private val strId: Int) {
    STOP(R.string.str_photo_backup_status_suspended),
    STARTED(R.string.str_photo_backup_status_connected),
    UPLOADING(R.string.str_photo_backup_status_connected),
    WAITING(R.string.str_photo_backup_status_connected),
    PREPARING(R.string.str_calculating),
    NO_WIFI(R.string.str_photo_backup_suspend_for_wifi_only),
    NO_NETWORK(R.string.error_network_not_available),
    NO_CHARGE(R.string.upload_status_no_charge),
    RECONNECTING(R.string.str_photo_backup_status_connecting),
    ERROR_NO_SPACE_PERMISSION(R.string.error_no_upload_permission),
    ERROR_UNKNOWN(R.string.error_unknown),
    ERROR_API(R.string.error_unknown),
    ERROR_EXCEED_QUOTA(R.string.error_insufficient_space),
    ERROR_LOGIN_FAILED(R.string.error_connection_lost),
    ERROR_NO_STORAGE_PERMISSION(R.string.error_noprivilege_short),
    ERROR_NO_SUCH_API(R.string.error_package_not_found),
    ERROR_CERTIFICATE_UNTRUSTED(R.string.error_certificate_is_replaced);

    /**
     * Every message is formatted with the app name from SyPhotoBackup.notificationConfig as its
     * single argument. A string with no format specifier simply ignores it.
     */
    fun getStatusStr(context: Context): String {
        return String.format(context.getString(strId),
                context.getString(SyPhotoBackup.notificationConfig.appNameResId))
    }

    /**
     * This includes every unrecoverable state. ERROR_NO_SPACE_PERMISSION and
     * ERROR_CERTIFICATE_UNTRUSTED fall in none of these groups.
     */
    fun isError(): Boolean {
        return this == ERROR_UNKNOWN || this == ERROR_LOGIN_FAILED || isUnrecoverableError()
    }

    fun isUnrecoverableError(): Boolean {
        return this == ERROR_EXCEED_QUOTA || this == ERROR_NO_SUCH_API ||
                this == ERROR_NO_STORAGE_PERMISSION || this == ERROR_API
    }

    fun isStatusSuspended(): Boolean {
        return isNoWifi() || isNoNetwork() || isNoCharge()
    }

    fun isNoWifi(): Boolean {
        return this == NO_WIFI
    }

    fun isNoNetwork(): Boolean {
        return this == NO_NETWORK
    }

    fun isNoCharge(): Boolean {
        return this == NO_CHARGE
    }

    /**
     * NO_CHARGE counts as suspended but is not in this list. ERROR_NO_STORAGE_PERMISSION is in
     * this list, and isUnrecoverableError also returns true for it.
     */
    fun isAutoRetryRecoverable(): Boolean {
        return (this == NO_WIFI || this == NO_NETWORK ||
                this == ERROR_LOGIN_FAILED || this == ERROR_NO_STORAGE_PERMISSION || this == ERROR_UNKNOWN)
    }

    fun isStoragePermissionError(): Boolean {
        return this == ERROR_NO_STORAGE_PERMISSION
    }
}
