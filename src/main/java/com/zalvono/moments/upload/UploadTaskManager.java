/*
 * Process-wide holder of the upload queue: a list of unfinished items and a list of completed
 * ones, kept in step with database rows through UploadQueueDbUtil. The lazily built singleton
 * loads stored rows on an RxJava io thread and merges them in through addJob, which skips
 * duplicates. Every change to the lists and to the item-to-Call map is made while holding token,
 * so the UI, the loader and UploadService's worker can work on them together. The map of in-flight
 * OkHttp calls lets pause and remove cancel an upload in progress. Changes in the pending count
 * are posted on EventBus, and addUrisToUploadQueue is where new URIs enter and the service is
 * started.
 */
package com.zalvono.moments.upload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvono.moments.App;
import com.zalvono.moments.util.SynoLog;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class UploadTaskManager {

    private static final String LOG_TAG = UploadTaskManager.class.getSimpleName();

    /**
     * Created and read only inside the synchronized getInstance.
     */
    private static UploadTaskManager instance = null;

    /**
     * Single lock for jobQueue, completeQueue and hashMap.
     */
    private final Object token;

    /**
     * Unfinished items in insertion order; getNextUploadItem polls in this order.
     */
    private final List<UploadItem> jobQueue;
    private final List<UploadItem> completeQueue;

    private final UploadQueueDbUtil dbUtil;

    /**
     * In-flight request per item, so pause and remove can cancel it; lookups depend on
     * UploadItem's equals and hashCode.
     */
    private final HashMap<UploadItem, Call> hashMap = new HashMap<>();

    private UploadTaskManager() {
        token = new Object();
        jobQueue = new ArrayList<>();
        completeQueue = new ArrayList<>();
        dbUtil = UploadQueueDbUtil.getInstance();
        // Loading is asynchronous, so the lists may still be empty when getInstance returns;
        // stored items appear once addJob runs on the io thread.
        loadJob();
    }

    public static synchronized UploadTaskManager getInstance() {

        if (instance == null) {
            SynoLog.d(LOG_TAG, "instance == null , new one");
            instance = new UploadTaskManager();
        }

        return instance;
    }

    public Completable clearAllData() {
        SynoLog.d(LOG_TAG, " clearAllData");
        Context context = App.getContext();

        // Asks the upload service to stop before its data is wiped; the result is only logged.
        boolean isSuccess = context.stopService(new Intent(context, UploadService.class));
        SynoLog.d(LOG_TAG, " stop UploadService success: " + isSuccess);

        synchronized (token) {
            UploadTaskThumb.deleteAllThumbs();
            jobQueue.clear();
            completeQueue.clear();
            dbUtil.deleteAllTasks();
        }

        // All work is done before returning, so the Completable is already complete.
        return Completable.complete();
    }

    public void loadJob() {
        SynoLog.d(LOG_TAG, " loadJob start");
        // Runs on the io scheduler with no observeOn, so addJob also runs there; a load error is
        // only logged.
        Single.create((SingleOnSubscribe<List<UploadItem>>) e -> {
            SynoLog.d(LOG_TAG, " loadJob subscribe ");
            List<UploadItem> tasks = dbUtil.loadAllTasks();
            e.onSuccess(tasks);
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<UploadItem>>() {
                    @Override
                    public void accept(List<UploadItem> t) throws Exception {
                        SynoLog.d(LOG_TAG, " loadJob accept ");
                        addJob(t);
                    }
                }, throwable -> {
                    SynoLog.d(LOG_TAG, " loadJob error " + throwable);
                })
        ;
    }

    /**
     * Completed items go to completeQueue and all others to jobQueue, skipping any already present
     * by equals; for example 3 items with one already queued returns 2, and the pending count is
     * posted even when nothing was added.
     */
    public int addJob(List<UploadItem> newTasks) {
        SynoLog.d(LOG_TAG, " addJob " + newTasks.size());
        int count = 0;

        synchronized (token) {
            for (UploadItem task : newTasks) {
                if (task.getStatus().isCompleted()) {
                    if (!completeQueue.contains(task)) {
                        completeQueue.add(task);
                    } else {
                        continue;
                    }
                } else {
                    if (!jobQueue.contains(task)) {
                        jobQueue.add(task);
                    } else {
                        continue;
                    }
                }

                ++count;
            }

            EventBus.getDefault().post(UploadItemEvent.updateUploadingItems(jobQueue.size()));
        }

        SynoLog.d(LOG_TAG, " real addJob " + count);
        return count;
    }

    public void moveToComplete(UploadItem task) {
        synchronized (token) {
            jobQueue.remove(task);
            completeQueue.add(task);
        }

        // update pending upload items
        EventBus.getDefault().post(UploadItemEvent.updateUploadingItems(jobQueue.size()));
    }

    /**
     * First waiting item in queue order, left in the list; null when none is waiting or the queue
     * is empty.
     */
    public UploadItem getNextUploadItem() {
        synchronized (token) {
            UploadItem ret = null;
            for (UploadItem task : jobQueue) {
                if (task.getStatus().isWaiting()) {
                    ret = task;
                    break;
                }
            }
            return ret;
        }
    }

    /**
     * Deletes each pending item's thumbnail, empties the list, posts the new count, then removes
     * the job rows from the database.
     */
    public void clearJobTasks() {
        synchronized (token) {
            for (UploadItem task : jobQueue) {
                UploadTaskThumb.deleteThumb(task);
            }
            jobQueue.clear();
        }

        // update pending upload items
        EventBus.getDefault().post(UploadItemEvent.updateUploadingItems(jobQueue.size()));
        UploadQueueDbUtil.getInstance().deleteAllJobTask();
    }

    /**
     * Same as clearJobTasks for the completed list, with no event posted.
     */
    public void clearCompleteTasks() {
        synchronized (token) {
            for (UploadItem task : completeQueue) {
                UploadTaskThumb.deleteThumb(task);
            }
            completeQueue.clear();
        }
        UploadQueueDbUtil.getInstance().deleteAllCompletedTask();
    }

    /**
     * Every unfinished item not currently uploading, including paused and failed ones, becomes
     * waiting again.
     */
    public void resumeAllJobTasks() {
        synchronized (token) {
            for (UploadItem task : jobQueue) {
                if (!task.getStatus().isUploading()) {
                    resumeTask(task);
                }
            }
        }
    }

    /**
     * Only items that report uploading or waiting are paused; the rest keep their status.
     */
    public void pauseAllJobTasks() {
        synchronized (token) {
            for (UploadItem task : jobQueue) {
                if (task.getStatus().isUploading() || task.getStatus().isWaiting()) {
                    pausedTask(task);
                }
            }
        }
    }

    public int getUnCompleteNum() {
        return jobQueue.size();
    }

    public int getCompleteNum() {
        return completeQueue.size();
    }

    /**
     * @return all tasks in list
     */
    public ArrayList<UploadItem> getTasks() {
        // Copy built under the lock, pending items first, so callers can iterate it without
        // holding token.
        ArrayList<UploadItem> list = new ArrayList<>();
        synchronized (token) {
            list.addAll(jobQueue);
            list.addAll(completeQueue);
        }
        return list;
    }

    /**
     * Records the request for an item so that pausedTask and removeTask can cancel it while it
     * runs.
     */
    public void bindCallWithTask(UploadItem task, Call call) {
        synchronized (token) {
            hashMap.put(task, call);
        }
    }

    public void unbindCallWithTask(UploadItem task) {
        synchronized (token) {
            hashMap.remove(task);
        }
    }

    /**
     * Under one lock: deletes the thumbnail, drops the item from both lists, deletes its row,
     * cancels any in-flight call and posts the pending count.
     */
    public void removeTask(UploadItem task) {
        SynoLog.d(LOG_TAG, " removeTask " + task);
        synchronized (token) {
            // delete thumbnail
            UploadTaskThumb.deleteThumb(task);

            jobQueue.remove(task);
            completeQueue.remove(task);

            // delete in db
            UploadQueueDbUtil.getInstance().deleteTask(task);

            // cancel call
            if (hashMap.containsKey(task)) {
                Call call = hashMap.get(task);
                call.cancel();
                hashMap.remove(task);
            }

            // update pending upload items
            EventBus.getDefault().post(UploadItemEvent.updateUploadingItems(jobQueue.size()));
        }
    }

    /**
     * Completed items are left as they are; otherwise the status becomes paused, progress goes
     * back to 0, the row is saved and any running call is cancelled.
     */
    public void pausedTask(UploadItem task) {
        synchronized (token) {
            if (!task.getStatus().isCompleted()) {
                task.setStatus(UploadItem.TASK_STATUS.TASK_PAUSED);
                task.setBytesRead(0);
                // TODO: delete thumbnail ?
                UploadQueueDbUtil.getInstance().updateTask(task);

                // cancel call
                if (hashMap.containsKey(task)) {
                    Call call = hashMap.get(task);
                    call.cancel();
                    hashMap.remove(task);
                }
            }
        }
    }

    /**
     * Sets waiting whatever the current status is and clears progress, so the next poll can pick
     * the item up.
     */
    public void resumeTask(UploadItem task) {
        synchronized (token) {
            task.setStatus(UploadItem.TASK_STATUS.TASK_WATING);
            task.setBytesRead(0);
            UploadQueueDbUtil.getInstance().updateTask(task);
        }
    }

    /**
     * Runs on the caller's thread before the Single exists: each URI that UploadItem.fromUri
     * accepts is given a database row, all of them are queued together and the service is started
     * once; for example 4 URIs with one rejected gives 3 rows and a count of 3.
     */
    public static Single<Integer> addUrisToUploadQueue(Context context, ArrayList<Uri> uploadUriList,
                                                       int uploadAlbumId, String albumName, boolean isTeamLib) {
        // create upload items from the uris
        List<UploadItem> tasks = new ArrayList<>();
        UploadItem task;
        int count = 0;
        int size = uploadUriList.size();
        Uri uploadUri;
        for (int i = 0; i < size; ++i) {
            uploadUri = uploadUriList.get(i);
            SynoLog.d(LOG_TAG, " uploadUri = " + uploadUri);
            if ((task = UploadItem.fromUri(context, uploadUri, isTeamLib)) != null) {

                // put album info, ignore this if in timeline fragment
                if (uploadAlbumId != -1) {
                    task.setAlbumId(uploadAlbumId);
                    task.setAlbumName(albumName);
                }
                tasks.add(task);
                ++count;

                // insert to db
                long rowId = UploadQueueDbUtil.getInstance().insertTask(task);
                SynoLog.d(LOG_TAG, " insert task rowId = " + rowId);
                // The row id is stored on the item before queueing, so later updates and deletes
                // can find its row.
                task.setRowId(rowId);
            }
        }

        // With no accepted URIs nothing is queued and the service is not started.
        if (count > 0) {
            // add batch tasks into jobQueue
            UploadTaskManager.getInstance().addJob(tasks);

            // start Service
            context.startService(new Intent(context, UploadService.class));
        }
        return Single.just(count);
    }
}
