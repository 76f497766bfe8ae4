package com.zalvono.moments.photobackup.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvono.moments.R;
import com.zalvono.moments.view.ToolbarActivity;
import com.zalvono.syphotobackup.core.SyPhotoBackup;
import com.zalvono.syphotobackup.item.SkippedFilesItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files the backup skipped. Having seen the list counts as acknowledging it: the result
 * is RESULT_OK, on which the caller clears the skipped record.
 */
public class SkippedFileListActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pb_skipped_files);
        final ListView listView = new ListView(this);
        setContentView(listView);
        setResult(RESULT_OK);

        // The records are read off the main thread, as the database calls block.
        new Thread(() -> {
            final List<String> paths = new ArrayList<>();
            for (SkippedFilesItem item : SyPhotoBackup.getBackupDbManager().listSkippedFilesList()) {
                paths.add(item.getPath());
            }
            runOnUiThread(() -> listView.setAdapter(
                    new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths)));
        }).start();
    }
}
