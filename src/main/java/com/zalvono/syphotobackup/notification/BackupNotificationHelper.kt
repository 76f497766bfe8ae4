/*
 * Builds and posts the backup engine's notifications through the system NotificationManager, which
 * is looked up from SyPhotoBackup's application context on every access. Each notification starts
 * from newBuilder. On API 26 and later, newBuilder first registers the channel at low importance,
 * then takes the builder that SyPhotoBackup supplies for that channel. The ongoing service
 * notification and the release-space builder share one channel. The new-folder question uses a
 * second channel and a fixed id, so a later question replaces an earlier one, and
 * cancelNewSrcFoundNotification removes whichever is showing.
 */
package com.zalvono.syphotobackup.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.zalvono.syphotobackup.R
import com.zalvono.syphotobackup.core.SyPhotoBackup
import com.zalvono.syphotobackup.trigger.PBBroadcastReceiver
import java.io.File

/**
 * Builds and posts the backup engine's notifications; every notification uses the icon and title of
 * SyPhotoBackup's notification config.
 */
object BackupNotificationHelper {
    /**
     * Channel ids are passed both to the channel registration and to the builder, so the two must
     * stay equal for a notification to land in its channel.
     */
    private const val CHANNEL_BACKUP = "photo_backup"
    private const val CHANNEL_NEW_SOURCE = "photo_backup_new_source"
    /**
     * Only the new-folder question uses a fixed id here; the other notifications take their id
     * from the caller of notify.
     */
    private const val ID_NEW_SOURCE_FOUND = 10003

    /**
     * Re-resolved on each use rather than cached, so it always comes from the application context
     * and never holds an activity.
     */
    private val notificationManager: NotificationManager
        get() = SyPhotoBackup.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun newBuilder(channelId: String, nameResId: Int): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= 26) {
            // Registering an existing channel id again only refreshes its name, so this can run
            // before every notification. Below API 26 channels do not exist and the step is
            // skipped.
            notificationManager.createNotificationChannel(NotificationChannel(channelId,
                SyPhotoBackup.appContext.getString(nameResId), NotificationManager.IMPORTANCE_LOW))
        }
        return SyPhotoBackup.newNotificationBuilder(channelId)
    }

    /**
     * Ongoing keeps the user from swiping the notification away while the backup service shows it;
     * the caller posts or attaches it.
     */
    fun getBackupServiceNotification(context: Context): Notification =
        newBuilder(CHANNEL_BACKUP, R.string.str_photo_backup)
            .setContentText(context.getString(R.string.backup_in_progress))
            .setOngoing(true)
            .build()

    /**
     * Returns the builder rather than a Notification, so the caller can still change it before
     * posting it through notify.
     */
    fun getReleaseSpaceBuilder(context: Context): NotificationCompat.Builder =
        newBuilder(CHANNEL_BACKUP, R.string.str_photo_backup)
            .setContentText(context.getString(R.string.str_start_free_up_space))

    fun notify(id: Int, notification: Notification) {
        notificationManager.notify(id, notification)
    }

    /**
     * Asks whether a newly found folder should join the backup; the answer goes to
     * PBBroadcastReceiver, which adds the folder or just dismisses this notification.
     */
    fun notifyNewSrcFound(context: Context, folderPath: String) {
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with the same
        // request code, so each new folder path replaces the previous one. FLAG_IMMUTABLE is
        // required on API 31 and later.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // Request codes 1 and 2 differ, so the add and ignore broadcasts never collapse into one
        // pending intent.
        val addIntent = PendingIntent.getBroadcast(context, 1,
            PBBroadcastReceiver.getAddIntent(context, folderPath), flags)
        val ignoreIntent = PendingIntent.getBroadcast(context, 2,
            PBBroadcastReceiver.getIgnoreIntent(context, folderPath), flags)
        val builder = newBuilder(CHANNEL_NEW_SOURCE, R.string.str_found_new_source)
            .setContentText(context.getString(R.string.str_found_new_source) + ": " + folderPath)
            .setAutoCancel(true)
            .addAction(0, context.getString(R.string.str_ask_to_add_source).replace("{0}", File(folderPath).name), addIntent)
            .addAction(0, context.getString(R.string.str_ignore), ignoreIntent)
        // A tap on the body opens an activity only when the config supplies an intent; otherwise
        // the notification has no content action.
        SyPhotoBackup.notificationConfig.getOnNewSourceFoundIntent()?.let {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, it, flags))
        }
        notify(ID_NEW_SOURCE_FOUND, builder.build())
    }

    fun cancelNewSrcFoundNotification() {
        notificationManager.cancel(ID_NEW_SOURCE_FOUND)
    }
}
