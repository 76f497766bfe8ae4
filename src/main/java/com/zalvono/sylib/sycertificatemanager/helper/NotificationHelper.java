/*
 * Posts notifications through one process-wide wrapper around NotificationManager. The first
 * getInstance call fixes the context that is used. On Android O and later, the constructor
 * registers a single channel, and every notification built here is tagged with that channel id.
 * All notifications auto-cancel when tapped. On older versions, lights and default vibration are
 * set on each notification, because there is no channel to hold them.
 */
package com.zalvono.sylib.sycertificatemanager.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public class NotificationHelper {

    private static final String CHANNEl_NAME = "synology_notification_channel_name";
    private static final String CHANNEL_ID = "synology_notification_channel";

    /**
     * This singleton is created lazily, and getInstance is synchronized so that concurrent first
     * calls build only one instance.
     */
    private static NotificationHelper instance;
    private final NotificationManager mNotificationManager;

    private NotificationHelper(Context context) {

        // getSystemService may return null, so the later methods check the manager before they use
        // it.
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannelAfterOreo();
        }
    }

    /**
     * Once the instance exists, the context passed to later calls is ignored.
     */
    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannelAfterOreo() {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEl_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(true);
        channel.enableLights(true);
        // Passing a null sound makes the channel silent, while vibration and lights stay enabled.
        channel.setSound(null, null);
        if(mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * A later call that uses the same notificationId replaces the notification shown earlier.
     */
    public void showNotification(NotificationCompat.Builder notificationCompatBuilder, int notificationId) {
        Notification notification = createNotification(notificationCompatBuilder);

        if (mNotificationManager != null && notification != null) {
            mNotificationManager.notify(notificationId, notification);
        }
    }

    private Notification createNotification(NotificationCompat.Builder notificationCompatBuilder) {
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationCompatBuilder.setChannelId(CHANNEL_ID);
            notification = notificationCompatBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            // Passes an ARGB value of 4 for the light, with 500 ms on and 2000 ms off.
            notificationCompatBuilder.setLights(4, 500, 2000);
            notification = notificationCompatBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        return notification;
    }
}
