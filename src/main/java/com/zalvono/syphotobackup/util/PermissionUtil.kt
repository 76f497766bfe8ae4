/*
 * Picks the storage read permissions for the running API level and checks whether a context holds
 * every permission of a given set.
 */
package com.zalvono.syphotobackup.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtil {
    /**
     * From API 33 the storage read permission is split per media type.
     */
    @JvmStatic
    val readExternalStoragePermissions: Array<String>
        get() = if (android.os.Build.VERSION.SDK_INT >= 33)
            /**
             * On 33 and later, both image and video permissions are returned, and both must be
             * granted to count as readable.
             */
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        else
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * True only when every listed permission is granted; an empty array gives true.
     */
    @JvmStatic
    fun hasPermission(context: Context, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
