/*
 * Performs each queued backup upload through ConnectionManager and, on success, records the
 * uploaded item's local link in ImageModel. doPhotoBackup picks the destination folder name. It
 * uses "DCIM" for any path the library's PBUtils treats as DCIM, and otherwise the folder name
 * that the app's own PBUtils takes from the file path. Cancelling and the video check both act on
 * ConnectionManager's current backup task.
 */
package com.zalvono.moments.photobackup.impl

import com.zalvono.moments.App
import com.zalvono.moments.model.ImageModel
import com.zalvono.moments.network.ConnectionManager
import com.zalvono.syphotobackup.core.BackupResult
import com.zalvono.syphotobackup.core.BackupUploadManager
import com.zalvono.syphotobackup.db.BackupQueueTable
import com.zalvono.syphotobackup.util.PBUtils

class MyBackupUploadManager : BackupUploadManager() {

    override fun cancelCurrentTask() {
        ConnectionManager.getInstance().cancelPhotoBackup()
    }

    override fun doPhotoBackup(backupTask: BackupQueueTable): PhotoBackupResult {
        // Two PBUtils classes are in use: the imported library one decides DCIM, and the fully
        // qualified app one extracts the folder name.
        val result = if (PBUtils.isDCIMPath(backupTask.path)) {
            ConnectionManager.getInstance()
                .doPhotoBackup("DCIM", backupTask)
        } else {
            ConnectionManager.getInstance().doPhotoBackup(
                com.zalvono.moments.photobackup.PBUtils.getFolderNameOfFilePath(backupTask.path),
                backupTask
            )
        }
        // Any result other than SUCCESS is returned unchanged, without touching ImageModel.
        if (result.result == BackupResult.SUCCESS) {
            // Passes the server ids, narrowed to Int, together with the task's Uri string and its
            // modified time.
            ImageModel.getInstance().addLocalPath(
                result.imageId.toInt(),
                result.unitId.toInt(),
                backupTask.uri.toString(),
                backupTask.getATMTime(App.getContext()).modifiedTime
            )
        }
        return result
    }

    override fun isCurrentTaskVideo(): Boolean {
        return ConnectionManager.getInstance().getCurrentPBTaskInfo().isForVideo()
    }
}
