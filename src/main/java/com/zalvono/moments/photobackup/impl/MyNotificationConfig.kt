/*
 * Supplies the backup library's notification setup: the app-name string and splash drawable
 * resources go to NotificationConfig, and the Intent opened when a new source is found is built
 * here.
 */
package com.zalvono.moments.photobackup.impl

import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.zalvono.moments.R
import com.zalvono.moments.view.MainActivity
import com.zalvono.syphotobackup.core.NotificationConfig

class MyNotificationConfig(private val context: Context) : NotificationConfig(
    R.string.app_name,
    R.drawable.splash_icon
) {
    override fun getOnNewSourceFoundIntent(): Intent {
        // makeRestartActivityTask sets NEW_TASK and CLEAR_TASK, so the app's existing task is
        // replaced by MainActivity.
        val intent = Intent.makeRestartActivityTask(
            ComponentName(context, MainActivity::class.java)
        )
        // setAction overrides the ACTION_MAIN from makeRestartActivityTask, giving MainActivity an
        // action it can check.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            .setAction("pb_action_enter_view")
        return intent
    }
}
