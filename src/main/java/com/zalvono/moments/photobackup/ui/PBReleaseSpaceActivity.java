package com.zalvono.moments.photobackup.ui;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.moments.R;
import com.zalvono.moments.view.ToolbarActivity;
import com.zalvono.syphotobackup.core.SyPhotoBackup;
import com.zalvono.syphotobackup.item.BackupRecordItem;
import com.zalvono.syphotobackup.releasespace.PBReleaseSpaceManager;
import com.zalvono.syphotobackup.releasespace.PBReleaseSpaceService;
import com.zalvono.syphotobackup.util.ServiceStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Frees up space: asks to confirm removing the backed-up files from the device, then hands them
 * to PBReleaseSpaceService.
 */
public class PBReleaseSpaceActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.str_start_free_up_space);

        // The records are read off the main thread, as the database calls block.
        new Thread(() -> {
            final List<Uri> uriList = new ArrayList<>();
            for (BackupRecordItem item : SyPhotoBackup.getBackupDbManager().listAllUploadedFilePath()) {
                uriList.add(item.getMediaStoreUri());
            }
            // The dialog is built back on the main thread.
            runOnUiThread(() -> confirm(uriList));
        }).start();
    }

    private void confirm(List<Uri> uriList) {
        // The screen may have closed while the records loaded; no dialog is shown then.
        if (isFinishing()) {
            return;
        }
        // Dismissing the dialog, by OK or cancel, always finishes the activity. The count may be 0
        // and OK still starts the service.
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_start_free_up_space)
                .setMessage(getString(R.string.pb_release_space_confirm, uriList.size()))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The list and status are set before the service starts, so it finds them on
                    // start.
                    PBReleaseSpaceManager.setUriList(uriList);
                    PBReleaseSpaceManager.changeStatus(ServiceStatus.STARTED);
                    startService(PBReleaseSpaceService.Companion.getIntent(this));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
