/*
 * Provides a BackupUploadManager that uploads nothing: no task counts as video, and cancelling the
 * current task has no effect.
 */
package com.zalvono.syphotobackup.core.impl

import com.zalvono.syphotobackup.core.BackupResult
import com.zalvono.syphotobackup.core.BackupUploadManager
import com.zalvono.syphotobackup.db.BackupQueueTable

class BackupUploadManagerImpl : BackupUploadManager() {
    override fun doPhotoBackup(backupTask: BackupQueueTable): PhotoBackupResult {
        // No upload is performed here; every task reports as canceled.
        return PhotoBackupResult(BackupResult.CANCELED)
    }

    override fun isCurrentTaskVideo(): Boolean {
        return false
    }

    override fun cancelCurrentTask() {
    }
}
