/*
 * Runs a foreground service that deletes a batch of media items supplied by PBReleaseSpaceManager
 * and shows progress in one notification with id 10002. onStartCommand takes the Uri list on the
 * main thread, then an IO coroutine walks it through doDeleteTask. Each Uri goes to
 * doReleaseSpace, which tries deleteFile and drops the MediaStore row; when that fails,
 * checkFileStatus decides whether the item is really gone. Those steps share removeCount and
 * failCount, which feed the final summary notification. onCreate and onDestroy set and clear
 * PBServiceManager.isReleaseSpaceRunning.
 */
package com.zalvono.syphotobackup.releasespace

import android.app.Service
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.IBinder
import android.provider.MediaStore

import androidx.core.app.NotificationCompat
import androidx.documentfile.provider.DocumentFile

import com.zalvono.sylib.util.FileUtils
import com.zalvono.sylib.util.IOUtils
import com.zalvono.syphotobackup.R
import com.zalvono.syphotobackup.core.PBServiceManager
import com.zalvono.syphotobackup.core.SyPhotoBackup
import com.zalvono.syphotobackup.notification.BackupNotificationHelper
import com.zalvono.syphotobackup.util.SdkVerUtils
import com.zalvono.syphotobackup.util.ServiceStatus

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PBReleaseSpaceService : Service() {
    companion object {
        fun getIntent(context: Context) = Intent(context, PBReleaseSpaceService::class.java)
    }

    /**
     * Assigned in onCreate, which Android always runs before onStartCommand, so the later uses
     * never see it uninitialized.
     */
    private lateinit var mNotificationBuilder: NotificationCompat.Builder
    /**
     * Counts items treated as gone, whether deleted here or found missing or trashed by
     * checkFileStatus.
     */
    private var removeCount = 0
    private var failCount = 0

    override fun onCreate() {
        super.onCreate()
        PBServiceManager.isReleaseSpaceRunning = true
        mNotificationBuilder = BackupNotificationHelper.getReleaseSpaceBuilder(this)
    }

    override fun onDestroy() {
        PBServiceManager.isReleaseSpaceRunning = false
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        mNotificationBuilder.setContentText(applicationContext.getString(R.string.str_deleting))
        // Promotes the service before the coroutine starts, so it stays in the foreground for the
        // whole deletion loop.
        startForeground(10002, mNotificationBuilder.build())
        val uriList = PBReleaseSpaceManager.getUriList()

        GlobalScope.launch(Dispatchers.IO) {
            try {
                doDeleteTask(uriList)
                // Removes the ongoing notification; the summary is then posted under the same id
                // as an ordinary notification that cancels on tap.
                stopForeground(true)

                // With 8 removed and 2 failed, the uncompleted message is formatted with (8, 2);
                // with no failures, only removeCount fills the deleted message.
                val finalMsg = if (failCount > 0) {
                    String.format(applicationContext.getString(R.string.str_free_up_space_uncompleted), removeCount, failCount)
                } else {
                    String.format(applicationContext.getString(R.string.str_items_deleted), removeCount)
                }
                // A progress of (0, 0, false) hides the bar that doDeleteTask left on the builder.
                mNotificationBuilder.apply {
                    setContentText(finalMsg)
                        .setProgress(0, 0, false)
                        .setOnlyAlertOnce(true)
                        .setAutoCancel(true)
                }
                BackupNotificationHelper.notify(10002, mNotificationBuilder.build())
            } catch (e: Throwable) {
                stopForeground(true)
            } finally {
                // The finally block resets the manager status and stops the service even after a
                // Throwable, so a failed run cannot leave it marked as running.
                PBReleaseSpaceManager.changeStatus(ServiceStatus.STOP)
                stopSelf()
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun doDeleteTask(uriList: List<Uri>) {
        // The bar's maximum is the list size, and it advances to index + 1 after each item, so 5
        // Uris show 1/5 through 5/5; setOnlyAlertOnce keeps the updates silent.
        mNotificationBuilder.setProgress(uriList.size, 0, false)
        removeCount = 0
        uriList.forEachIndexed { index, uri ->
            doReleaseSpace(uri)
            mNotificationBuilder.setProgress(uriList.size, index + 1, false).setOnlyAlertOnce(true)
            BackupNotificationHelper.notify(10002, mNotificationBuilder.build())
        }
    }

    /**
     * Any exception from deleting the file or the row goes to checkFileStatus, which decides
     * between counting a failure and counting the item as removed.
     */
    private fun doReleaseSpace(uri: Uri) {
        try {
            if (deleteFile(uri)) {
                contentResolver.delete(uri, null, null)
                markPhotoDeleted(uri)
            } else {
                checkFileStatus(uri)
            }
        } catch (e: Exception) {
            checkFileStatus(uri, e)
        }
    }

    @Suppress("DEPRECATION")
    private fun deleteFile(mediaUri: Uri): Boolean {
        // When isSdk26() is false, the file path comes from the DATA column and FileUtils deletes
        // it; a missing row, a null path or an error yields false.
        if (!SdkVerUtils.isSdk26()) {
            var cursor: Cursor? = null
            try {
                cursor = contentResolver.query(mediaUri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
                if (cursor?.moveToFirst() != true) {
                    return false
                }
                val realFileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)) ?: return false
                val deleteFile = File(realFileName)
                return FileUtils.deleteFile(this, deleteFile)
            } catch (e: Exception) {
                return false
            } finally {
                IOUtils.closeSilently(cursor)
            }
        } else {
            // Otherwise the media Uri is mapped to a document Uri, with Uri.EMPTY standing in when
            // there is none, and the result is whatever DocumentFile.delete returns, or false.
            val documentUri = MediaStore.getDocumentUri(this, mediaUri)
            val document = DocumentFile.fromSingleUri(this, documentUri ?: Uri.EMPTY)
            return document?.delete() ?: false
        }
    }

    private fun checkFileStatus(uri: Uri, exception: Exception? = null) {
        var cursor: Cursor? = null
        var isExist = false
        var isTrashedTag = false

        // A file that no longer exists on disk is counted as deleted
        val isFileNotFound = (exception as? IllegalArgumentException)?.message?.contains("java.io.FileNotFoundException") == true

        try {
            // With isSdk30() true, the query reads IS_TRASHED so that a trashed item counts as
            // released; otherwise _ID is queried only to test whether the row exists.
            val column = if (SdkVerUtils.isSdk30()) MediaStore.Images.Media.IS_TRASHED else MediaStore.Images.Media._ID
            cursor = contentResolver.query(uri, arrayOf(column), null, null, null)
            if (cursor != null) {
                isExist = cursor.count > 0
                if (SdkVerUtils.isSdk30()) {
                    val index = cursor.getColumnIndex(MediaStore.Images.Media.IS_TRASHED)
                    if (cursor.moveToFirst() && index >= 0) {
                        isTrashedTag = (cursor.getInt(index) > 0)
                    }
                }
            }

            // Still present and not trashed means the deletion failed
            if (isExist && !isTrashedTag && !isFileNotFound) {
                failCount++
            } else {
                markPhotoDeleted(uri)
            }
        } catch (e: Exception) {
            // A failed query counts as a failed deletion.
            failCount++
        } finally {
            IOUtils.closeSilently(cursor)
        }
    }

    /**
     * Increments removeCount and flags the Uri as deleted in the backup database.
     */
    private fun markPhotoDeleted(uri: Uri) {
        removeCount++
        SyPhotoBackup.backupDbManager.markPhotoDeleted(uri, true)
    }

    /**
     * Binding is not supported; the service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
