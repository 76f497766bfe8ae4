/*
 * Process-wide singleton that builds and hands out photo and video upload jobs.
 * getUploadJobListForFolder queries MediaStore for files directly inside a folder whose timestamps
 * reach the newest ones already recorded, skips files whose MD5 is already recorded, and returns
 * PBTasks. mergeJob appends the new ones to jobQueue, and poll hands them out by advancing
 * indexOfNextTask without removing them, clearing everything once none remain. previewRestoreSize
 * runs capped scans on a background thread under a timeout to estimate pending counts.
 */
package com.zalvono.moments.photobackup;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.util.Pair;

import com.zalvono.moments.Common;
import com.zalvono.moments.util.SynoLog;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class PBTaskManager {
    private static String LOG_TAG = "PBTaskManager";

    public static final int PREVIEW_MAX_COUNT = 50;
    private static final int MAX_RESTORE_CALCULATE_SECONDS = 30;

    /**
     * Created on the first getInstance call and keeps that first context; contexts passed to later
     * calls are ignored.
     */
    private static PBTaskManager instance;
    /**
     * Polled tasks stay in the list; indexOfNextTask marks the first task not yet handed out. The
     * list also serves as the lock for mergeJob, poll and peek.
     */
    private final List<PBTask> jobQueue;
    private Context mContext;
    /**
     * Stays between 0 and jobQueue.size(); the pending count is size minus this index.
     */
    private int indexOfNextTask = 0;
    private boolean mIsUploading = false;
    private Common.ServiceStatus status = Common.ServiceStatus.STOP;
    private boolean isPaused = false;
    /**
     * False only while a non-preview scan is partway through its cursor.
     */
    private boolean mIsReady = true;

    private PBTaskManager(Context context){
        mContext = context;
        jobQueue = new ArrayList<>();
        indexOfNextTask = 0;
    }

    public static synchronized PBTaskManager getInstance(Context context){
        if(instance == null){
            SynoLog.d(LOG_TAG,"instance == null");
            instance = new PBTaskManager(context);
        }
        return instance;
    }

    public void updateStatus(Common.ServiceStatus status){
        this.status = status;
    }

    public boolean isError(){
        return this.status.isError();
    }

    public boolean isPathError(){
        return this.status.isPathError();
    }

    public boolean isStatusNoWifi(){
        return this.status.isStatusNoWifi();
    }

    public boolean isStatusNoNetwork(){
        return this.status.isStatusNoNetwork();
    }

    public boolean isStatusNoCharge(){
        return this.status.isStatusNoCharge();
    }

    public boolean hasStoragePermissionError() {
        return this.status.hasStoragePermissionError();
    }

    public void pause(){
        this.isPaused = true;
    }

    public void resume(){
        this.isPaused = false;
    }

    public boolean isPaused(){
        return this.isPaused;
    }

    public boolean isReady(){
        return mIsReady;
    }

    /**
     * @return pending image count, pending video count (both -1 on timeout or failure)
     */
    public Pair<Integer, Integer> previewRestoreSize() {
        // A single thread runs the image count and then the video count. Each get waits up to 30
        // seconds from its own call, so this method can block for about a minute.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<Integer> imageCallable = new ResumePreviewCallable(PBUtils.MediaStoreSource.EXTERNAL_IMAGE);
        Callable<Integer> videoCallable = new ResumePreviewCallable(PBUtils.MediaStoreSource.EXTERNAL_VIDEO);

        Future<Integer> imageFuture = executor.submit(imageCallable);
        Future<Integer> videoFuture = executor.submit(videoCallable);
        int imageCount;
        int videoCount;

        try {
            imageCount = imageFuture.get(MAX_RESTORE_CALCULATE_SECONDS, TimeUnit.SECONDS);
            videoCount = videoFuture.get(MAX_RESTORE_CALCULATE_SECONDS, TimeUnit.SECONDS);
        } catch (TimeoutException|InterruptedException|ExecutionException e) {
            imageCount = -1;
            videoCount = -1;
        } finally {
            // shutdown accepts no new work but does not interrupt a scan that timed out; that scan
            // keeps running in the background.
            executor.shutdown();
        }
        return new Pair<Integer, Integer>(imageCount, videoCount) {
        };
    }

    private class ResumePreviewCallable implements Callable<Integer> {
        private PBUtils.MediaStoreSource source;

        ResumePreviewCallable(PBUtils.MediaStoreSource source) {
            this.source = source;
        }

        @Override
        public Integer call() throws Exception {
            return previewSize(source);
        }
    }

    // accumulate result until bigger or equal PREVIEW_MAX_COUNT
    private int previewSize(PBUtils.MediaStoreSource source) {
        // Each folder scan is capped at PREVIEW_MAX_COUNT because service is null, but the total
        // is checked only after a whole folder. Example: 30 files in the first folder, then 50 in
        // the second, returns 80. A result of 50 or more therefore means at least that many.
        List<PBTask> resumeJob = new ArrayList<>();

        for (String folder : PBConfig.getBackupFolderSetExternal()) {
            List<PBTask> scanTask = getUploadJobListForFolder(folder, null, source);
            resumeJob.addAll(scanTask);
            if (resumeJob.size() >= PREVIEW_MAX_COUNT)
                return resumeJob.size();
        }
        return resumeJob.size();
    }

    /**
     * contains uses PBTask.equals, so an input task matching a queued or already polled task still
     * in the list is skipped, as is a repeat within the input itself. Returns the number of tasks
     * actually appended.
     */
    public int mergeJob(List<PBTask> input){
        synchronized (jobQueue){
            int count = 0;
            for (PBTask onTask : input){
                if(jobQueue.contains(onTask))
                    continue;
                jobQueue.add(onTask);
                count++;
            }
            return count;
        }
    }

    private void logTimes(String sourcePath, PBUtils.MediaStoreSource source) {
        PBUtils.loadATMtime(mContext, sourcePath, source);
    }

    // scan at most PREVIEW_MAX_COUNT when service == null
    public List<PBTask> getUploadJobListForFolder(String targetFolder, Service service, PBUtils.MediaStoreSource source){
        // A file directly inside the folder has exactly one more slash than the folder. Example:
        // "/sdcard/DCIM" has 2, "/sdcard/DCIM/a.jpg" has 3 and is kept, "/sdcard/DCIM/sub/b.jpg"
        // has 4 and is skipped.
        int targetFolderLevel = StringUtils.countMatches(targetFolder, "/");
        boolean isPreview = (service == null);

        List<PBTask> acquireUploadList = new ArrayList<PBTask>();
        source.isImage();

        // A row matches if any of its three timestamps is at least the newest one recorded for
        // this folder and source. Because the test is >=, files at that exact time come back
        // again, and the MD5 check below filters out ones already backed up.
        String selection = "";
        selection +=" ( ";

        selection += "date_added >= " + BackupRecordsUtil.getInstance().queryMaxAddedTime(source, targetFolder) ;
        selection += " OR ";
        selection += "datetaken >= " + BackupRecordsUtil.getInstance().queryMaxTakenTime(source, targetFolder);
        selection += " OR ";
        selection += "date_modified >= " + BackupRecordsUtil.getInstance().queryMaxModifiedTime(source, targetFolder);

        selection += " ) ";

        selection += " AND ";
        selection += MediaStore.MediaColumns.DATA + " LIKE ?";
        SynoLog.d(LOG_TAG, "where = " + selection);
        // The LIKE pattern also matches files in subfolders; the slash-level check in the loop
        // drops them.
        String[] args = new String[]{targetFolder + "/%"};
        // Ascending date_added makes tasks and progress events run from oldest to newest.
        String order = MediaStore.Images.ImageColumns.DATE_ADDED + " ASC";

        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(source.getUri(), null, selection, args, order);

        // With no cursor, the method returns an empty list without posting a progress event or
        // touching mIsReady.
        if (cursor == null) {
            return acquireUploadList;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    // The cap is checked before each row is read, so a preview list stops at
                    // exactly PREVIEW_MAX_COUNT entries; the finally block still runs on this
                    // return.
                    if (isPreview && acquireUploadList.size() >= PREVIEW_MAX_COUNT)
                        return acquireUploadList;

                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                    int level = StringUtils.countMatches(path, "/");

                    if (level == targetFolderLevel + 1) { // ignore subfolder e.g. VideoA/copy2subfolder.mov
                        long dbId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                        try {
                            File file = new File(path);
                            // A null MD5 or one already recorded skips the row; continue in a
                            // do-while still goes through moveToNext.
                            String md5 = PBUtils.readFileMD5(file, true);
                            logTimes(path, source);
                            SynoLog.d(LOG_TAG, "Scanned entry: "+path+", "+md5);
                            if (md5 == null || BackupRecordsUtil.getInstance().queryMD5Exist(md5))
                                continue;
                        } catch (IOException | NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }

                        acquireUploadList.add(new PBTask(path, source, dbId));
                        // Progress counts every cursor row, including skipped and subfolder rows.
                        // Example: with 10 rows, mIsReady becomes true only at position 9.
                        int currentPosition = cursor.getPosition();
                        int totalCount = cursor.getCount();
                        if (!isPreview) {
                            if (totalCount == 0 || currentPosition == totalCount -1) { // add last file
                                mIsReady = true;
                            } else {
                                mIsReady = false;
                            }
                            EventBus.getDefault().post(PBServiceEvent.upadateJobProgress(currentPosition, totalCount));
                        }
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // These steps run for preview scans and early returns too, so every scan that gets a
            // cursor ends with mIsReady true and a (0, 0) progress event.
            mIsReady = true;
            EventBus.getDefault().post(PBServiceEvent.upadateJobProgress(0, 0));
            cursor.close();
        }

        return acquireUploadList;
    }


    public PBTask poll(){
        // The size check, the get and the increment all run under the lock.
        synchronized (jobQueue) {
            // When nothing is pending, clear resets the list and the index, so the next mergeJob
            // starts again from index 0.
            if ((getQueueSize()) <= 0) {
                mIsUploading = false;
                clear();
                return null;
            }

            mIsUploading = true;
            // The returned task stays in the list, which is what lets rollBackToTask find it
            // again.
            PBTask retVal = jobQueue.get(indexOfNextTask);
            indexOfNextTask++;
            return retVal;
        }
    }

    public PBTask peek(){
        synchronized (jobQueue){
            if ((getQueueSize()) <= 0)
                return null;
            // Returns the same task the next poll would return, without advancing the index.
            return jobQueue.get(indexOfNextTask);
        }
    }

    /**
     * Moves the index back so the target and every task after it are handed out again. Example:
     * [A, B, C] with all three polled gives index 3, which first drops to 2 (C), then moves to 1
     * (B), so the next polls return B and then C. If no match is found the index ends at 0 and the
     * whole list is replayed.
     */
    public void rollBackToTask(PBTask target){
        mIsUploading = false;
        if(indexOfNextTask == 0) {
            return;
        }

        // An index at the end would be out of range for get, so it first steps back onto the last
        // task.
        if(indexOfNextTask >= jobQueue.size())
            indexOfNextTask = indexOfNextTask - 1;

        while(indexOfNextTask > 0 && !jobQueue.get(indexOfNextTask).equals(target)){
            indexOfNextTask--;
        }
    }

    public void clear(){
        // Takes no lock of its own; poll calls it while holding the jobQueue lock.
        indexOfNextTask = 0;
        jobQueue.clear();
    }

    /**
     * Both arguments are ignored; the call only runs poll, which moves past the next pending task
     * or, if none remain, clears the queue.
     */
    public void hasDoneUpload(PBTask task, int subtaskResult) {
        poll();
    }

    public int getQueueSize(){
        // Example: 5 tasks with 2 handed out gives 3. The method takes no lock itself; poll and
        // peek call it while holding the lock.
        return jobQueue.size() - indexOfNextTask;
    }

}
