/*
 * Keeps one process-wide list of DownloadItems plus total and finished counters, with the list
 * guarded by a private lock. addPhotosToDownloadQueue turns ImageItems into DownloadItems, appends
 * them with addJob and starts DownloadService, whose worker polls getNextDownloadItem. Finished
 * items stay in the list with their final status and are skipped by that poll until clearJobTasks
 * empties everything.
 */
package com.zalvono.moments.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.util.SynoLog;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskManager {
    private static DownloadTaskManager instance;

    private final List<DownloadItem> jobQueue;
    private static String LOG_TAG = DownloadTaskManager.class.getSimpleName();

    private final Object token = new Object();
    private int totalTasks = 0;
    private int completeTasks = 0;


    private DownloadTaskManager() {
        jobQueue = new ArrayList<>();
    }

    /**
     * Lazily creates the single instance; synchronized so two first callers cannot create two.
     */
    public static synchronized DownloadTaskManager getInstance() {
        if (instance == null) {
            SynoLog.d(LOG_TAG, "instance == null");
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    public int addJob(List<DownloadItem> downloadItemList) {
        SynoLog.d(LOG_TAG, " addJob " + downloadItemList.size());
        int newItem = 0;
        synchronized (token) {

            for (DownloadItem downloadItem : downloadItemList) {

                // contains uses equals, which DownloadItem does not override, so only the very
                // same instance is skipped.
                if(jobQueue.contains(downloadItem)) {
                    continue;
                }
                jobQueue.add(downloadItem);
                newItem++;
            }
            SynoLog.d(LOG_TAG, " real addJob " + newItem);

            // Only newly added items raise the total: three items with one already queued returns
            // 2 and adds 2.
            totalTasks += newItem;
            return newItem;
        }
    }

    public DownloadItem getNextDownloadItem() {
        DownloadItem result = null;
        synchronized (token) {
            if (jobQueue.size() > 0) {
                // Scans in insertion order and stops at the first waiting item, so downloads run
                // in the order they were queued.
                for (DownloadItem download : jobQueue) {
                    if (download.getStatus().isWaiting()) {
                        result = download;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public void clearJobTasks() {
        synchronized (token) {
            jobQueue.clear();
            totalTasks = 0;
            completeTasks = 0;
        }
    }

    public void clearTotalTasks() {
        totalTasks = 0;
    }

    public int getTotalTasks() {
        return totalTasks;
    }


    public int getCompleteTasks() {
        return completeTasks;
    }

    public void increaseCompleteTasks() {
        completeTasks++;
    }

    public void clearCompleteTasks() {
        completeTasks = 0;
    }



    public static Completable addPhotosToDownloadQueue(final Context context, final List<ImageItem> photoList) {
        return addPhotosToDownloadQueue(context, photoList, false);
    }

    public static Completable addPhotosToDownloadQueue(final Context context, final List<ImageItem> photoList, final boolean downloadOrigFile) {


        List<DownloadItem> downloadTaskList = new ArrayList<>();
        for (ImageItem photo : photoList) {
            SynoLog.d(LOG_TAG, " download item = " + photo.getFileName());
            DownloadItem downloadItem = new DownloadItem(
                    photo.getId(),
                    photo.getFileName(),
                    photo.getRealType(),
                    downloadOrigFile || !photo.isEnhancementApplied()
            );

            if (!TextUtils.isEmpty(photo.getPassphrase())) {
                downloadItem.setPassphrase(photo.getPassphrase());
            }
            downloadTaskList.add(downloadItem);
        }
        getInstance().addJob(downloadTaskList);



        Intent download = new Intent(context, DownloadService.class);
        // Started even when addJob added nothing; a service already running picks up new items on
        // its next poll.
        context.startService(download);


        // Everything above ran synchronously on the caller's thread, so the returned Completable
        // is already complete.
        return Completable.complete();
    }
}
