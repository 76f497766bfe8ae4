/*
 * Abstract holder for an app name and icon resource id, with a new-source intent that is null
 * unless overridden.
 */
package com.zalvono.syphotobackup.core

import android.content.Intent

abstract class NotificationConfig(
    val appNameResId: Int,
    val iconResId: Int
) {
  companion object {
    const val PB_ACTION_ENTER_VIEW = "pb_action_enter_view"
  }

  open fun getOnNewSourceFoundIntent(): Intent? {
    return null
  }
}
