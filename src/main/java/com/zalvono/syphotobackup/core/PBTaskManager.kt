/*
 * Scans MediaStore for media in one folder that is new or changed since the latest times in the
 * backup database, and turns each match into a BackupQueueTable task held in an in-memory queue.
 * getUploadJobListForFolder and getUploadJobPreviewSize follow the same path: they read the
 * recorded maximum times, query a cursor bounded by them, and filter each row through
 * getPhotoBackupTaskFromCursor. mergeJob appends tasks, while poll and peek read from
 * indexOfNextTask onward instead of removing entries, so queueSize is the list size minus that
 * index. The remaining count is posted to remainTasksLiveData after merge, poll and clear.
 */
package com.zalvono.syphotobackup.core

import android.database.Cursor
import android.provider.MediaStore
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.zalvono.sylib.util.IOUtils
import com.zalvono.syphotobackup.db.BackupQueueDbHelper
import com.zalvono.syphotobackup.db.BackupQueueTable
import com.zalvono.syphotobackup.item.FileATMTime
import com.zalvono.syphotobackup.item.MediaStoreSource
import com.zalvono.syphotobackup.util.FileUtils
import com.zalvono.syphotobackup.util.PBUtils
import com.zalvono.syphotobackup.util.SdkVerUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

object PBTaskManager {

    private val LOG_TAG = PBTaskManager::class.java.simpleName

    /**
     * Polled entries stay in the list and only the index moves past them, until clear empties the
     * list and resets the index.
     */
    private val jobQueue = ArrayList<BackupQueueTable>()

    /**
     * Position of the next task to hand out; every entry before it has already been polled.
     */
    private var indexOfNextTask: Int = 0

    @JvmStatic
    val remainTasksLiveData = MutableLiveData<Int>()

    const val PREVIEW_MAX_COUNT = 50


    /**
     * Duplicates are detected with BackupQueueTable equality, so merging the results of a repeated
     * scan of the same folder adds nothing twice, and first-arrival order is kept.
     */
    internal fun mergeJob(newScannedTasks: List<BackupQueueTable>) {
        synchronized(jobQueue) {
            for (record in newScannedTasks) {
                if (!jobQueue.contains(record)) {
                    jobQueue.add(record)
                }
            }
            remainTasksLiveData.postValue(queueSize)
        }
    }

    @JvmStatic
    fun getUploadJobPreviewSize(path: String, source: MediaStoreSource): Int {
        val phTarget = MediaPathHelper.fromCustomizedPath(path)
        val max = queryMaxATMTime(path, source)
        val cursor: Cursor? = getUploadJobListCursor(path, source, max)

        return try {
            if (cursor == null || cursor.count == 0) {
                return 0
            }

            var previewSize = 0

            cursor.moveToFirst()
            do {
                // The limit is checked before counting, so the loop can reach PREVIEW_MAX_COUNT +
                // 1 (51), and a result of 51 means more than 50 qualifying files.
                if (previewSize > PREVIEW_MAX_COUNT) {
                    break
                }
                // In a do-while, continue jumps to the moveToNext condition, so a skipped row
                // still advances the cursor.
                getPhotoBackupTaskFromCursor(cursor, phTarget, source, max) ?: continue
                previewSize++
            } while (cursor.moveToNext())
            previewSize
        } finally {
            IOUtils.closeSilently(cursor)
        }
    }

    @JvmStatic
    internal fun getUploadJobListForFolder(
        path: String,
        source: MediaStoreSource
    ): List<BackupQueueTable> {
        val phTarget = MediaPathHelper.fromCustomizedPath(path)
        val photoBackupTasks: MutableList<BackupQueueTable> = ArrayList()
        val max = queryMaxATMTime(path, source)
        val cursor: Cursor? = getUploadJobListCursor(path, source, max)

        return try {
            if (cursor == null || cursor.count == 0) {
                return photoBackupTasks
            }

            cursor.moveToFirst()
            do {
                val task = getPhotoBackupTaskFromCursor(cursor, phTarget, source, max)
                if (task != null) {
                    photoBackupTasks.add(task)
                }
            } while (cursor.moveToNext())
            photoBackupTasks
        } finally {
            IOUtils.closeSilently(cursor)
        }
    }

    private fun queryMaxATMTime(
        path: String,
        source: MediaStoreSource
    ): FileATMTime {
        // Negative results are raised to 0, and a bound of 0 lets every row with a non-negative
        // time through the time filter.
        val addedTime = maxOf(SyPhotoBackup.backupDbManager.queryMaxAddedTime(source, path), 0)
        val takenTime = maxOf(SyPhotoBackup.backupDbManager.queryMaxTakenTime(source, path), 0)
        val modifiedTime = maxOf(SyPhotoBackup.backupDbManager.queryMaxModifiedTime(source, path), 0)

        return FileATMTime(addedTime, takenTime, modifiedTime)
    }

    private fun getUploadJobListCursor(
        path: String,
        source: MediaStoreSource,
        maxATMTime: FileATMTime
    ): Cursor? {
        val mediaStorePathColumn = PBUtils.getPathColumnName()
        val takenTimeColumn = source.mediaStoreDateTakenColumnName

        // VOLUME_NAME is read only on SDK 29 and later. DATA is requested there as the fallback
        // source for getValidFileNameFromCursor.
        val projection = if (SdkVerUtils.isSdk29()) {
            arrayOf(
                MediaStore.MediaColumns._ID,
                mediaStorePathColumn, MediaStore.MediaColumns.DISPLAY_NAME,  MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.VOLUME_NAME,  MediaStore.MediaColumns.DATE_ADDED, takenTimeColumn, MediaStore.MediaColumns.DATE_MODIFIED
            )
        } else {
            arrayOf(
                MediaStore.MediaColumns._ID,
                mediaStorePathColumn, MediaStore.MediaColumns.DISPLAY_NAME,  MediaStore.MediaColumns.DATE_ADDED, takenTimeColumn, MediaStore.MediaColumns.DATE_MODIFIED
            )
        }

        // all files which have been added, taken or modified since the latest recorded times.
        val where = StringBuffer("( ").append(MediaStore.MediaColumns.DATE_ADDED).append(" >= ").append(maxATMTime.addedTime)
            .append(" OR ").append(takenTimeColumn).append(" >= ").append(maxATMTime.takenTime)
            .append(" OR ").append(MediaStore.MediaColumns.DATE_MODIFIED).append(" >= ").append(maxATMTime.modifiedTime)
            .append(" ) ").append("AND ").append(mediaStorePathColumn).append(" LIKE ? ")

        // The bounds use >=, so a file whose time equals a recorded maximum comes back again, and
        // getPhotoBackupTaskFromCursor re-checks it by MD5.
        Log.d(LOG_TAG, "where = $where")

        val selectArgs = ArrayList<String>() // media store path
        // A path containing ':' is converted to a MediaStore path prefix, plus a volume-name match
        // on SDK 29 and later. Any other path is used directly as the LIKE prefix.
        if(path.contains(":")) {
            val ph = MediaPathHelper.fromCustomizedPath(path)
            selectArgs.add("${ph.getMediaStorePath()}%")
            if (SdkVerUtils.isSdk29()) {
                where.append("AND ").append(MediaStore.MediaColumns.VOLUME_NAME).append(" = ? ")
                selectArgs.add(ph.getVolumeName())
            }
        } else {
            selectArgs.add("$path%")
        }

        // Rows are ordered by taken time, then by path, so tasks are built oldest-taken first. A
        // null cursor is treated by the callers as an empty result.
        val cursor: Cursor? = SyPhotoBackup.appContext.contentResolver.query(
            source.uri,
            projection,
            where.toString(),
            selectArgs.toTypedArray(),
            "$takenTimeColumn ASC, $mediaStorePathColumn ASC"
        )

        return cursor
    }

    private fun getPhotoBackupTaskFromCursor(
        cursor: Cursor,
        phTarget: MediaPathHelper,
        source: MediaStoreSource,
        maxATMTime: FileATMTime
    ): BackupQueueTable? {
        val idIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
        val pathIndex = cursor.getColumnIndexOrThrow(PBUtils.getPathColumnName())

        val id = cursor.getLong(idIndex)
        val path = cursor.getString(pathIndex) ?: ""
        val fileName = getValidFileNameFromCursor(cursor)

        var ph: MediaPathHelper? = null
        if(SdkVerUtils.isSdk29()) {
            val volumeNameIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.VOLUME_NAME)
            val volumeName = cursor.getString(volumeNameIndex) ?: ""
            ph = MediaPathHelper.fromMediaStorePath(path, volumeName)
        } else {
            ph = MediaPathHelper.fromMediaStorePath(path)
        }

        if(ph != null) {
            // The LIKE prefix also matches deeper or similarly named folders (a prefix ending in
            // Camera also matches Camera2), so only rows whose folder equals the target are kept.
            if (ph.customizedPath != phTarget.customizedPath) {
                return null
            }

            val nextTask = BackupQueueTable.get(phTarget.customizedPath, fileName, source, id)
            val record = SyPhotoBackup.backupDbManager.queryBackupRecordByPath(nextTask.backupRecordPath)
            // A record means this path was handled before. A record marked FILE_DELETED is skipped
            // unless the file exists again at the task uri.
            if (record != null) {
                // create record for deleted file before
                if (record.md5 == "FILE_DELETED") {
                    if (!FileUtils.isFileExists(nextTask.uri.toString(), SyPhotoBackup.appContext)) {
                        // it is really deleted file
                        return null
                    }
                }
                // not new added, taken or modified file so it should already in backup history table
                try {
                    val addedTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED))
                    val takenTime = cursor.getLong(cursor.getColumnIndexOrThrow(source.mediaStoreDateTakenColumnName))
                    val modifiedTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED))
                    // A time equal to a recorded maximum may mean the file was already backed up,
                    // so its MD5 decides. The task is skipped if the hash is already stored for
                    // this record path, or if hashing reports FILE_DELETED. Strictly newer rows,
                    // and rows whose columns fail to read, fall through to be returned as new
                    // tasks.
                    if (addedTime == maxATMTime.addedTime
                        || takenTime == maxATMTime.takenTime
                        || modifiedTime == maxATMTime.modifiedTime
                    ) {
                        /** check MD5 */
                        val md5 = PBUtils.getFileMD5(SyPhotoBackup.appContext, nextTask.uri)
                        if (md5 != "FILE_DELETED") {
                            val md5Exist = SyPhotoBackup.backupDbManager.queryMD5Exist(md5, nextTask.backupRecordPath)
                            if (md5Exist) {
                                return null
                            }
                            return nextTask
                        }
                        return null
                    }
                } catch (ignored: Exception) {}
            }
            return nextTask
        }
        return null
    }

    /**
     * Prefers DISPLAY_NAME. If that name has no dot, the last segment of DATA is used instead,
     * e.g. "/storage/x/IMG_1.jpg" gives "IMG_1.jpg". Returns "" when DISPLAY_NAME cannot be read,
     * and the display name when DATA cannot be read.
     */
    fun getValidFileNameFromCursor(cursor: Cursor): String {
        val fileName = try {
            val fnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
            cursor.getString(fnIndex) ?: ""
        } catch (e: Throwable) {
            return ""
        }
        try {
            if (fileName.contains(".")) {
                return fileName
            }
            val idIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
            val id = cursor.getString(idIndex) ?: ""
            val split = id.split("/")
            return split.last()
        } catch (e: Throwable) {
            return fileName
        }
    }

    internal fun poll(): BackupQueueTable? {
        // The whole take path, including reading and advancing indexOfNextTask, runs under the
        // lock.
        synchronized(jobQueue) {
            // When nothing remains, clear also empties the persisted queue table and resets the
            // index.
            if (queueSize <= 0) {
                clear()
                return null
            }
            // The posted count is computed before the index advances, so it already excludes the
            // task being returned.
            remainTasksLiveData.postValue(queueSize - 1)
            return jobQueue[indexOfNextTask++]
        }
    }

    @JvmStatic
    fun peek(): BackupQueueTable? = synchronized(jobQueue) {
        if (queueSize <= 0) {
            null
        } else jobQueue[indexOfNextTask]
    }

    internal fun clear() {
        // The caller blocks until the database table is cleared, and only then is the in-memory
        // queue reset under the lock.
        runBlocking(Dispatchers.IO) {
            // make sure clear backup queue in DB
            BackupQueueDbHelper.clearBackupQueueTable()
        }

        synchronized(jobQueue) {
            indexOfNextTask = 0
            jobQueue.clear()
        }

        remainTasksLiveData.postValue(queueSize)
    }

    /**
     * Number of tasks merged but not yet polled.
     */
    @JvmStatic
    val queueSize: Int
        get() = jobQueue.size - indexOfNextTask

    @JvmStatic
    fun isTaskQueueEmpty(): Boolean {
        // True only when both the in-memory queue and the persisted database queue are empty.
        return queueSize == 0 && BackupQueueDbHelper.getBackupQueue().isEmpty()
    }

    internal val remainJobQueue: List<BackupQueueTable>
        get() = if (indexOfNextTask < jobQueue.size) {
            jobQueue.subList(indexOfNextTask, jobQueue.size)
        } else {
            emptyList()
        }
}
