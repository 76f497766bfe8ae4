/*
 * Runs the upload queue on one background worker thread, which ends itself once no item is
 * waiting. Each start command refreshes missing thumbnails off the main thread and makes sure a
 * PhotosUploader thread is running. The thread polls UploadTaskManager for the next waiting item,
 * uploads it through ConnectionManager, records the server ids in ImageModel, moves the item to
 * the completed list and saves its final status to the database. Status changes are broadcast as
 * ACTION_UPDATE_STATUS and byte progress as ACTION_UPDATE_UPLOAD_PROGRESS. The service monitor
 * guards photosUploader and lastStartId, so the worker's decision to stop and a new start's
 * decision to spawn a thread cannot interleave.
 */
package com.zalvono.moments.upload;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.IBinder;

import androidx.core.util.Pair;

import com.zalvono.moments.App;
import com.zalvono.moments.Common;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.network.ApiException;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.util.Utils;
import com.zalvono.moments.viewmodel.event.UploadItemsEvent;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.List;

import javax.net.ssl.SSLException;

import org.greenrobot.eventbus.EventBus;

public class UploadService extends Service {

    private static final String LOG_TAG = UploadService.class.getSimpleName();

    public static final String ACTION_UPDATE_STATUS = "com.zalvono.moments.upload.UploadService.ACTION_UPDATE_STATUS";
    public static final String ACTION_UPDATE_UPLOAD_PROGRESS = "com.zalvono.moments.upload.UploadService.ACTION_UPDATE_UPLOAD_PROGRESS";

    /**
     * Process-wide queue shared with the UI; set in onCreate, before any start command can reach
     * it.
     */
    private UploadTaskManager taskMgr;
    /**
     * Volatile because the main thread and the worker both write it, and the worker reads it in
     * its loop condition.
     */
    private volatile Common.ServiceStatus status = Common.ServiceStatus.STOP;
    /**
     * Most recent startId, read under the service monitor; stopSelf(lastStartId) does nothing if a
     * newer start has been issued since.
     */
    private int lastStartId;

    /**
     * Current worker thread; replaced whenever the status is STOP or the thread has terminated,
     * because a Java thread cannot be started twice.
     */
    private PhotosUploader photosUploader = null;
    /**
     * Item being uploaded; the progress callback reads it, and it is cleared after each item so
     * later code does not see a stale value.
     */
    private UploadItem currentTask;
    private UploadTaskThumb uploadTaskThumb;

    private static final int PERIOD_UPDATE_DIFF = 3; // upload 3 photos to update diff

    /**
     * Successful uploads since the last diff refresh; it is reset only by a refresh made while the
     * app is in the foreground.
     */
    private int taskCount = 0;
    /**
     * Cumulative successes for this service instance, reported with the upload-complete event.
     */
    private int completedTaskCount = 0;

    /**
     * Set in onDestroy; ends the worker loop and skips the final database write for the item in
     * flight.
     */
    private boolean serviceDestroyed = false;

    @Override
    public IBinder onBind(Intent intent) {
        SynoLog.i(LOG_TAG, "onBind");
        // Returning null means clients cannot bind, so the service is driven only through
        // startService.
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        SynoLog.i(LOG_TAG, "onRebind");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SynoLog.i(LOG_TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SynoLog.i(LOG_TAG, "onCreate");
        taskMgr = UploadTaskManager.getInstance();
        uploadTaskThumb = new UploadTaskThumb();
        // Broadcasts STARTED so that listeners see the service as running even before the worker
        // begins.
        updateStatus(Common.ServiceStatus.STARTED);
    }

    @Override
    public void onDestroy() {
        SynoLog.i(LOG_TAG, "onDestroy");
        // Set before the interrupt so the worker leaves at its next loop check even if the
        // interrupt is consumed elsewhere.
        serviceDestroyed = true;

        if (photosUploader != null) {
            // Interrupting ends the loop at its interrupted check; if the network call is cut off
            // instead, the InterruptedIOException branch below ends it.
            photosUploader.interrupt();
            photosUploader = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SynoLog.i(LOG_TAG, "onStartCommand");

        // save thumb for new task
        new SaveThumbTask().execute();

        // Same monitor the worker takes before it stops, so a start either sees STOP and spawns a
        // fresh thread, or the worker sees the newly queued item on its recheck.
        synchronized (this) {
            lastStartId = startId;
            // start upload
            if (photosUploader == null || status == Common.ServiceStatus.STOP) {
                // STOP means the previous worker has finished or is about to, so a new thread is
                // built rather than reusing it.
                photosUploader = new PhotosUploader();
                updateStatus(Common.ServiceStatus.STARTED);
            }

            // A NEW thread is started once; a TERMINATED one cannot be restarted, so it is replaced. A
            // thread still running that has not set STOP is left alone and picks up new tasks from the shared queue.
            if (photosUploader.getState().equals(Thread.State.NEW)) {
                photosUploader.start();
            }

            if (photosUploader.getState().equals(Thread.State.TERMINATED)) {
                photosUploader = new PhotosUploader();
                photosUploader.start();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressLint("StaticFieldLeak")
    private class SaveThumbTask extends AsyncTask<Void, Void, Void> {
        SaveThumbTask() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // getTasks returns a copy taken under the manager's lock, so items added or removed
            // meanwhile do not disturb this loop.
            List<UploadItem> tasks = taskMgr.getTasks();
            String filePath;
            for (UploadItem task : tasks) {
                filePath = UploadTaskThumb.getUploadTaskThumbPath(task.getUri());
                try {
                    if (!Utils.isFileExists(filePath)) {
                        uploadTaskThumb.saveThumb(task, UploadService.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(Bitmap result) {
        }
    }

    /**
     * One thread object per run of the worker, named for debugging, that executes
     * PhotoUploadRunnable.
     */
    private class PhotosUploader extends Thread {
        public PhotosUploader() {
            super(new PhotoUploadRunnable(), "PhotosUploader");
        }
    }

    private class PhotoUploadRunnable implements Runnable {

        @Override
        public void run() {
            updateStatus(Common.ServiceStatus.STARTED);
            ApiException uploadApiEx;
            // The loop ends when the status becomes STOP, the service is destroyed, the thread is
            // interrupted, or the queue is drained.
            outerloop:
            while (status != Common.ServiceStatus.STOP && !serviceDestroyed) {
                if (Thread.currentThread().isInterrupted()) break outerloop;
                SynoLog.d(LOG_TAG, "PhotoUploadRunnable run while loop");
                // Returns the first waiting item without removing it; a success removes it from
                // the job queue through moveToComplete below.
                currentTask = taskMgr.getNextUploadItem();
                if (currentTask != null)
                    SynoLog.d(LOG_TAG, "Polled: " + currentTask.getFullName());

                if (currentTask == null) {
                    // Flushes successes not yet refreshed: after 5 successes in the foreground the
                    // third reset the count to 0 and two remain, and 2 % 3 != 0 triggers a
                    // refresh; a count of 0 skips it.
                    if (taskCount % PERIOD_UPDATE_DIFF != 0) {
                        // remaining uploading photos, update diff
                        updateItemDiff();
                    }

                    // clean up
                    EventBus.getDefault().post(UploadItemsEvent.uploadComplete(completedTaskCount));
                    // Without this recheck, an item queued while the status was still STARTED
                    // would be left unprocessed, since onStartCommand then neither creates nor
                    // starts a thread.
                    synchronized (UploadService.this) {
                        // A start that came after the poll above may have queued new work.
                        if (taskMgr.getNextUploadItem() != null) {
                            continue outerloop;
                        }
                        // STOP is set before stopSelf so that any later start creates a new worker
                        // instead of relying on this exiting one.
                        updateStatus(Common.ServiceStatus.STOP);
                        stopSelf(lastStartId);
                    }
                    break outerloop;
                } else {
                    // is Uploading
                    updateStatus(Common.ServiceStatus.UPLOADING);
                    try {
                        currentTask.setStatus(UploadItem.TASK_STATUS.TASK_UPLOADING);
                        // Clears any error code left from an earlier failed attempt.
                        currentTask.setErrorCode(0);

                        // generate thumbnail
                        String filePath = UploadTaskThumb.getUploadTaskThumbPath(currentTask.getUri());
                        try {
                            // check file exists or create file
                            if (!Utils.isFileExists(filePath)) {
                                uploadTaskThumb.saveThumb(currentTask, UploadService.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        final ConnectionManager connectionManager = ConnectionManager.getInstance();
                        // Returns the pair (photoId, groupId); the callback saves bytesRead on the
                        // item and broadcasts the item itself as the progress extra.
                        Pair<Integer, Integer> uploadResult = connectionManager.upload(currentTask, (bytesRead, contentLength, done) -> {
                            SynoLog.d(LOG_TAG, " write " + bytesRead + " / " + contentLength);
                            currentTask.setBytesRead(bytesRead);
                            Intent intent = new Intent(ACTION_UPDATE_UPLOAD_PROGRESS);
                            intent.putExtra("UploadItem", currentTask);
                            sendBroadcast(intent);
                        });

                        SynoLog.d(LOG_TAG, " uplaod success photoId = " +uploadResult.first);
                        int photoId = uploadResult.first;
                        int groupId = uploadResult.second;
                        // Links the server photo and group ids to the local URI and modified time.
                        ImageModel.getInstance().addLocalPath(photoId, groupId, currentTask.getUri(), currentTask.getLastModified());

                        currentTask.setStatus(UploadItem.TASK_STATUS.TASK_COMPLETED);
                        // Removing it from the job queue is what keeps the next poll from
                        // returning the same item.
                        taskMgr.moveToComplete(currentTask);
                        completedTaskCount++;

                        // Refreshes once three successes have built up; in the background
                        // updateItemDiff does not reset the count, so every later success tries
                        // again until it runs in the foreground.
                        if (++taskCount >= PERIOD_UPDATE_DIFF) {
                            updateItemDiff();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        SynoLog.d(LOG_TAG, " IOException " + e);
                        // An interrupted transfer ends the worker; stopSelf() without an id stops
                        // the service even if newer starts are pending.
                        if (e instanceof InterruptedIOException) {
                            // service is destroyed -> OK
                            stopSelf();
                            break outerloop;
                        } else {
                            // pausedTask sets the status to paused and cancels the bound call, so
                            // the resulting IOException keeps the paused status instead of being
                            // recorded as an error.
                            if (!currentTask.getStatus().isPaused()) {
                                // Update tasks status
                                currentTask.setStatus(UploadItem.TASK_STATUS.TASK_ERROR);
                                if (e instanceof SSLException) {
                                    // SSL failures get the fixed code -3; other I/O failures keep
                                    // the 0 set at the start of the attempt.
                                    currentTask.setErrorCode(-3);
                                }
                            }

                        }
                    } catch (ApiException ae) {
                        // The server error code is copied onto the item so the list can show why
                        // it failed.
                        uploadApiEx = ae;
                        SynoLog.d(LOG_TAG, " api exception code " + uploadApiEx.getErrorCode());
                        currentTask.setStatus(UploadItem.TASK_STATUS.TASK_ERROR);
                        currentTask.setErrorCode(uploadApiEx.getErrorCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                        SynoLog.d(LOG_TAG, " Exception " + e);
                        currentTask.setStatus(UploadItem.TASK_STATUS.TASK_ERROR);
                    } finally {
                        // Skipped after destroy or interrupt, so a shutdown does not overwrite the
                        // stored row.
                        if (!serviceDestroyed && !Thread.currentThread().isInterrupted()) {
                            // may has been updated
                            UploadQueueDbUtil.getInstance().updateTask(currentTask);
                        }
                    }
                    SynoLog.d(LOG_TAG, " upload complete ");
                    currentTask = null;
                }
            }
            SynoLog.d(LOG_TAG, "PhotoUploadRunnable end");
        }
    }

    /**
     * Refreshes only while the app is in the foreground, resetting the success counter before
     * asking ImageModel for an item-only diff.
     */
    private void updateItemDiff() {
        if (App.getInstance().isForeground()) {
            taskCount = 0;
            ImageModel.getInstance().updateDiff(ConnectionManager.DiffTarget.ITEM_ONLY, false, null);
        }
    }

    /**
     * Update and broadcast the service status
     *
     * @param s The service status
     */
    private void updateStatus(Common.ServiceStatus s) {
        SynoLog.d(LOG_TAG, "updateStatus : " + s.name());
        status = s;
        // The broadcast carries no extras; it only tells receivers that the status changed.
        sendBroadcast(new Intent(ACTION_UPDATE_STATUS));
    }

}
