/*
 * Reports whether the device's API level is at least R, Q or O by comparing Build.VERSION.SDK_INT
 * with >=.
 */
package com.zalvono.syphotobackup.util

import android.os.Build

object SdkVerUtils {
    private fun isSdkVersionAfter(versionCode: Int): Boolean {
        return Build.VERSION.SDK_INT >= versionCode
    }

    fun isSdk30(): Boolean {
        return isSdkVersionAfter(Build.VERSION_CODES.R)
    }

    fun isSdk29(): Boolean {
        return isSdkVersionAfter(Build.VERSION_CODES.Q)
    }

    fun isSdk26(): Boolean {
        return isSdkVersionAfter(Build.VERSION_CODES.O)
    }

}
