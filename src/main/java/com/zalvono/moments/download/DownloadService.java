/*
 * Runs queued photo downloads on a background thread inside a started service. onStartCommand
 * makes sure a worker thread is running, and that thread repeatedly takes the next waiting
 * DownloadItem from the shared DownloadTaskManager. It downloads each item through
 * ConnectionManager and marks it completed or error, while MyProgressListener redraws a progress
 * notification with id 1. When no waiting item is left, the worker clears the manager, replaces
 * the progress notification with a completion notification with id 0, and stops the service. The
 * status field, currentTask and the manager's counters are shared by the main thread, the worker
 * and the progress callback.
 */
package com.zalvono.moments.download;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.zalvono.moments.App;
import com.zalvono.moments.Common;
import com.zalvono.moments.R;
import com.zalvono.moments.network.ApiException;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.util.SynoLog;

import java.io.IOException;

public class DownloadService extends Service {
    /**
     * Used by both the progress and the completion notifications; onCreate registers it on Android
     * O and later, where notifications need a channel.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "DownloadService";

    private static String LOG_TAG = DownloadService.class.getSimpleName();
    private NotificationManager mNotificationManager;

    private Common.ServiceStatus status = Common.ServiceStatus.STOP;
    private DownloadTaskManager taskMgr;
    private DownloadItem currentTask;
    private PhotosDownloader photosDownloader = null;
    private MyProgressListener mMyProgressListener = new MyProgressListener();

    @Override
    public IBinder onBind(Intent arg0) {
        SynoLog.i(LOG_TAG, "onBind");
        return null;
    }

    public void onRebind(Intent intent) {
        SynoLog.i(LOG_TAG, "onRebind");
    }

    public boolean onUnbind(Intent intent) {
        SynoLog.i(LOG_TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SynoLog.i(LOG_TAG, "onCreate");

        // This is the same singleton that addPhotosToDownloadQueue fills, so the worker sees jobs
        // added both before and after the service starts.
        taskMgr = DownloadTaskManager.getInstance();
        this.updateStatus(Common.ServiceStatus.STARTED);

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onDestroy() {
        SynoLog.i(LOG_TAG, "onDestroy");
        if (photosDownloader != null) {
            // Interrupts the worker and drops the reference, so a later onStartCommand builds a
            // fresh thread.
            photosDownloader.interrupt();
            photosDownloader = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SynoLog.i(LOG_TAG, "onStartCommand");
        if (photosDownloader == null) {
            photosDownloader = new PhotosDownloader();
        }

        if (photosDownloader.getState().equals(Thread.State.NEW)) {
            photosDownloader.start();
        }

        if (photosDownloader.getState().equals(Thread.State.TERMINATED)) {
            photosDownloader = new PhotosDownloader();
            photosDownloader.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private class PhotosDownloader extends Thread {
        public PhotosDownloader() {
            super(new PhotoDownloadRunnable(), "PhotosDownloader");
        }
    }

    private class PhotoDownloadRunnable implements Runnable {
        @Override
        public void run() {
            // Reset to STARTED so that a thread started after an earlier STOP enters the loop.
            updateStatus(Common.ServiceStatus.STARTED);
            while (status != Common.ServiceStatus.STOP) {
                SynoLog.d(LOG_TAG, "photosDownloader run");
                currentTask = taskMgr.getNextDownloadItem();
                if (currentTask != null) {
                    SynoLog.d(LOG_TAG, "Polled: " + currentTask.getFileName());
                }

                if (currentTask == null) {
                    // STOP together with continue makes the while condition fail, so the thread
                    // ends after asking the service to stop.
                    updateStatus(Common.ServiceStatus.STOP);
                    // Clears the list and both counters so the next batch's progress text counts
                    // from zero.
                    taskMgr.clearJobTasks();

                    Notification noti = new NotificationCompat.Builder(App.getContext(), NOTIFICATION_CHANNEL_ID)
                            .setContentTitle(App.getContext().getString(R.string.app_name))
                            .setContentText(App.getContext().getString(R.string.download_complete))
                            .setContentIntent(makePendingIntent(App.getContext()))
                            .setAutoCancel(true) // dismiss notification when tapped
                            .setSmallIcon(R.drawable.notification_icon).build();
                    // Removes the progress notification (id 1) before posting the completion one
                    // (id 0), so only the finished message stays.
                    mNotificationManager.cancel(1);
                    mNotificationManager.notify(0, noti);

                    stopSelf();
                    continue;
                }

                updateStatus(Common.ServiceStatus.DOWNLOADING);

                try {
                    // Marked before downloading because getNextDownloadItem returns only waiting
                    // items, so it cannot hand out this one again.
                    currentTask.setStatus(DownloadItem.TASK_STATUS.TASK_DOWNLOADING);
                    // Blocks until the download ends or throws; progress arrives through
                    // mMyProgressListener during the call.
                    ConnectionManager.getInstance().download(currentTask.getId(), currentTask.getFileName(), currentTask.getType(),
                            currentTask.isDownloadOrigFile(), mMyProgressListener, currentTask.getPassphrase());
                    SynoLog.d(LOG_TAG, " download success photoId = " + currentTask.getId());

                    currentTask.setStatus(DownloadItem.TASK_STATUS.TASK_COMPLETED);
                } catch (IOException e) {
                    e.printStackTrace();
                    SynoLog.d(LOG_TAG, " IOException " + e);
                    // Each failure path marks the item TASK_ERROR, and the loop moves on to the
                    // next item without retrying.
                    currentTask.setStatus(DownloadItem.TASK_STATUS.TASK_ERROR);
                } catch (ApiException e) {
                    SynoLog.d(LOG_TAG, " api exception code " + e.getErrorCode());
                    currentTask.setStatus(DownloadItem.TASK_STATUS.TASK_ERROR);
                } catch (Exception e) {
                    e.printStackTrace();
                    SynoLog.d(LOG_TAG, " Exception " + e);
                    currentTask.setStatus(DownloadItem.TASK_STATUS.TASK_ERROR);
                }
                SynoLog.d(LOG_TAG, " download complete ");
                currentTask = null;
                // Counted whether the item succeeded or failed, so errors also advance the
                // completed count shown in the progress text.
                taskMgr.increaseCompleteTasks();
            }
        }
    }

    private class MyProgressListener implements ConnectionManager.ProgressListener {
        @Override
        public void update(long bytesDone, long contentLength, boolean done) {
            Context context = App.getContext();
            // completeTasks rises only after an item finishes, so while the first of three items
            // downloads, the message is filled with 0 and 3.
            int completeTasks = taskMgr.getCompleteTasks();
            int totalTasks = taskMgr.getTotalTasks();
            String msg = String.format(context.getString(R.string.downloading_items), completeTasks, totalTasks);

            long total = contentLength;
            int percentage = 0;
            boolean isIndeterminate;

            // With contentLength 10000 and bytesDone 2500 the bar shows 25. A length of 0 or less
            // gives an indeterminate bar with percentage left at 0.
            if (0 < total) {
                isIndeterminate = false;
                percentage = (int) Math.floor((double) bytesDone / (double) total * 100);
            } else {
                isIndeterminate = true;
            }

            SynoLog.d(LOG_TAG, " download progress: " + percentage);

            // setOnlyAlertOnce keeps the frequent reposts under id 1 from alerting again after the
            // first.
            Notification noti = new NotificationCompat.Builder(context, DownloadService.NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(context.getString(R.string.downloading))
                    .setContentText(msg)
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setProgress(100, percentage, isIndeterminate)
                    .setContentIntent(makePendingIntent(context)).build();
            mNotificationManager.notify(1, noti);

        }
    }

    private PendingIntent makePendingIntent(Context context) {
        // Both notifications open the system downloads list; request code 0 with
        // FLAG_UPDATE_CURRENT makes them share one PendingIntent.
        Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        return PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void updateStatus(Common.ServiceStatus s) {
        SynoLog.d(LOG_TAG, "updateStatus : " + s.name());
        status = s;
    }
}
