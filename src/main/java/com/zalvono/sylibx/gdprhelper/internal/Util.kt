package com.zalvono.sylibx.gdprhelper.internal

import android.content.Context
import android.content.pm.PackageManager

internal object Util {

  /**
   * The app's version code, or -1 when the package can't be read.
   */
  fun getAppVersion(context: Context): Long = try {
    // Reads the int versionCode widened to Long; -1 means the package could not be read.
    @Suppress("DEPRECATION")
    context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toLong()
  } catch (e: PackageManager.NameNotFoundException) {
    -1L
  }

  /**
   * loadLabel falls back to the package name when the app has no label.
   */
  fun getAppLabel(context: Context): String =
      context.applicationInfo.loadLabel(context.packageManager).toString()
}
