/*
 * Starts photo backup work in response to system and app broadcasts, but only while the backup
 * preference from PBConfig is on. When the backup preference is off, every broadcast is ignored.
 * An update of this app or a device boot also makes sure the media-change monitor job of
 * PBMonitorJobService is scheduled before a generic start request is queued on PBJobService.
 * Camera, connectivity, Wi-Fi, power and keep-alive broadcasts only queue that generic start. The
 * two source actions are forwarded to PBJobService unchanged.
 */
package com.zalvono.moments.photobackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.zalvono.moments.util.SynoLog;

public class PBBroadcastReceiver extends BroadcastReceiver {
    private static String LOG_TAG = PBBroadcastReceiver.class.getSimpleName();
    private static String COM_ANDROID_CAMERA_NEW_PICTURE = "com.android.camera.NEW_PICTURE";
    private static String ANDROID_HARDWARE_ACTION_NEW_PICTURE = "android.hardware.action.NEW_PICTURE";
    private static String ANDROID_HARDWARE_ACTION_NEW_VIDEO = "android.hardware.action.NEW_VIDEO";
    /**
     * Public so PBMonitorJobService can build an intent with this action for this receiver.
     */
    public static String CHECK_SERVICE_ALIVE = "check_service_alive";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) {
            return;
        }
        // Every branch below compares the action with equals, so a null action would throw there.
        if(intent.getAction() == null) {
            return;
        }
        SynoLog.d(LOG_TAG, "action = " + intent.getAction());
        if (PBConfig.getBackupActivatedpref()) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                Uri packageName = intent.getData();
                // A package broadcast carries a URI of the form package:<name>, so the
                // scheme-specific part is the bare package name.
                String packageNameStr = packageName.getSchemeSpecificPart();
                // Only a replacement of this app's own package counts; updates of other apps are
                // ignored.
                if( packageNameStr.equals(context.getPackageName()) ) {
                    // The content-trigger job exists only from API N on, and the isScheduled check
                    // leaves an already pending job in place.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !PBMonitorJobService.isScheduled(context)) {
                        PBMonitorJobService.scheduleJob(context);
                    }
                    Intent startIntent = PBJobService.getStartIntent(context, null);
                    PBJobService.enqueueWork(context, startIntent);
                }
            } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !PBMonitorJobService.isScheduled(context)) {
                    PBMonitorJobService.scheduleJob(context);
                }
                Intent startIntent = PBJobService.getStartIntent(context, null);
                PBJobService.enqueueWork(context, startIntent);

            } else if (intent.getAction().equals(COM_ANDROID_CAMERA_NEW_PICTURE) ||  intent.getAction().equals(ANDROID_HARDWARE_ACTION_NEW_PICTURE)
                || intent.getAction().equals(ANDROID_HARDWARE_ACTION_NEW_VIDEO) || intent.getAction().equals(CHECK_SERVICE_ALIVE)
                || intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) || intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
                || intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                // Each of these events only means a backup pass may now be possible, so all of
                // them queue the same start intent.
                Intent startIntent = PBJobService.getStartIntent(context, null);
                PBJobService.enqueueWork(context, startIntent);

            } else if (intent.getAction().equals("pb_action_add_source") || intent.getAction().equals("pb_action_ignore_source")) {
                // The received intent itself is queued so that its action and extras reach
                // PBJobService intact.
                PBJobService.enqueueWork(context, intent);
            }
        }

    }
}
