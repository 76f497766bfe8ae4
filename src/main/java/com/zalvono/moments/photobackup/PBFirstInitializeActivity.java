/*
 * Runs a first-time photo backup setup wizard. Tapping enable requests READ_EXTERNAL_STORAGE; once
 * it is granted, done() saves the Wi-Fi-only choice and the source mode, then branches on the
 * chosen radio button. "Upload all" clears stored backup records and the task manager, then
 * finishes. "From now" shows a blocking progress dialog while a background task stores the
 * external DCIM folders in PBConfig. It then posts an event whose main-thread handler writes one
 * record per folder and media source and finishes the wizard. EventBus registration spans onStart
 * to onStop, so that event is handled only while the activity is started.
 */
package com.zalvono.moments.photobackup;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.moments.R;
import com.zalvono.moments.util.DialogHelper;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.PermissionUtil;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.view.MainActivity;
import com.zalvono.moments.view.ToolbarActivity;
import com.zalvono.moments.viewmodel.event.InitializeDefaultSourceFoldersTaskFinishedFromFirstEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PBFirstInitializeActivity extends ToolbarActivity {

    private static final String LOG_TAG = "PBFirstInitializeActivity";

    @BindView(R.id.rg_recover_settings)
    RadioGroup rgRecoverSetting;
    @BindView(R.id.rb_from_now)
    RadioButton rbFromNow;
    @BindView(R.id.rb_upload_all)
    RadioButton rbUploadAll;
    @BindView(R.id.cb_upload_only_wifi)
    CheckBox cbIsOnlyWifi;

    private ProgressDialog progressDialog;

    /**
     * Written to PBConfig as the backup source mode in done(). No shown code reassigns it, so the
     * stored value is always 1.
     */
    private int sourceTargetConfig = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_backup_first_init);
        ButterKnife.bind(this);

        setupViews();
    }

    @Override
    protected void onStart() {

        super.onStart();
        EventBusHelper.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is non-cancelable, so it is dismissed here to keep it from staying up once
        // the activity stops.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        EventBusHelper.unregister(this);
    }

    /**
     * Blocks the screen with a non-cancelable dialog until the folder task reports back. The
     * dialog is closed by the event handler or by onStop.
     */
    private void initializeDefaultSourceFolders() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(PBFirstInitializeActivity.this.getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        (new InitializeDefaultSourceFoldersTask()).execute();
    }

    /**
     * Runs on the main thread, so it can touch the dialog and start activities. backupFromNow
     * reads the folder set that the background task has just written to PBConfig.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInitializeDefaultSourceFoldersTaskFinished(InitializeDefaultSourceFoldersTaskFinishedFromFirstEvent event) {
        backupFromNow();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Static, so it holds no reference to the activity. It reports completion through EventBus
     * instead of calling the activity directly.
     */
    private static class InitializeDefaultSourceFoldersTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // A SecurityException, for example from missing storage permission, is only logged.
            // The stored folder set then stays as it was, and onPostExecute still posts the finish
            // event.
            try {
                List<Set<String>> folders = PBUtils.categorizeAllFolders();
                Set<String> backupFolderSetExternal = new HashSet<>();
                // The returned list is indexed by PBUtils category constants, and only the
                // external DCIM set is kept as the backup folders.
                backupFolderSetExternal.addAll(folders.get(PBUtils.DCIM_EXTERNAL));
                PBConfig.setBackupFolderSetExternal(backupFolderSetExternal);
            } catch (SecurityException e) {
                SynoLog.e(LOG_TAG, "error", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            EventBus.getDefault().post(new InitializeDefaultSourceFoldersTaskFinishedFromFirstEvent());
        }
    }

    /**
     * Reached only after the storage permission has been granted.
     */
    private void done() {
        // get photo backup setting from views
        PBConfig.setUploadWifipref(cbIsOnlyWifi.isChecked());
        PBConfig.setBackupSourceMode(sourceTargetConfig);

        int buttonId = rgRecoverSetting.getCheckedRadioButtonId();
        // When no radio button is checked the id is -1, so neither case matches and the wizard
        // stays open.
        switch (buttonId) {
            case R.id.rb_upload_all:
                backupAll();
                break;
            case R.id.rb_from_now:
                initializeDefaultSourceFolders();
                break;
        }
    }

    /**
     * Shared end of both choices: it marks backup active, enqueues the backup job, opens
     * MainActivity and closes the wizard.
     */
    private void finishWizardAndStartBackup() {
        setResult(RESULT_OK);
        PBConfig.setBackupActivatedpref(true);

        SnackbarHelper.showSticky(getString(R.string.photo_backup_enabled));

        PBJobService.enqueueWork(this, PBJobService.getStartIntent(this, null));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Empties the backup record store and the task manager before the job starts.
     */
    private void backupAll() {
        BackupRecordsUtil.getInstance().clearDB();
        PBTaskManager.getInstance(this).clear();

        finishWizardAndStartBackup();
    }

    private void backupFromNow() {
        // Stored as seconds in two slots and as milliseconds in one; for example, mtime 5250 gives
        // 5, 5250, 5.
        long mtime = System.currentTimeMillis();

        PBUtils.MediaStoreSource[] src = {PBUtils.MediaStoreSource.EXTERNAL_IMAGE, PBUtils.MediaStoreSource.EXTERNAL_VIDEO};

        Set<String> folders = PBConfig.getBackupFolderSetExternal();
        // Writes two sources times N folders entries. With an empty folder set nothing is written,
        // but the wizard still finishes.
        for(PBUtils.MediaStoreSource source : src) {
            for(String folder : folders) {
                // For a folder "Camera" and EXTERNAL_VIDEO, the key is "Camera/EXTERNAL_VIDEO".
                String key = folder + "/" + source.name();
                BackupRecordsUtil.getInstance().addEntry(
                        key,
                        mtime / 1000,
                        mtime,
                        mtime / 1000,
                        "FAKE_MD5",
                        PBUtils.MediaStoreSourceToInt(source),
                        false);
            }
        }

        finishWizardAndStartBackup();
    }

    private void checkPermission() {
        // Request code 0. The answer arrives in onRequestPermissionsResult, which does not check
        // the code.
        PermissionUtil.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 0);
    }

    private void setupViews() {
        getWindow().setStatusBarColor(Color.parseColor("#5b67d5"));

        updateContent();
    }

    private void updateContent() {
        // Preloads the checkbox from the saved preference. The new value is saved only in done().
        cbIsOnlyWifi.setChecked(PBConfig.getUploadWifipref());
    }

    @OnClick(R.id.upload_only_wifi)
    public void onClickUploadOnlyWifi() {
        // Lets a tap anywhere on the row flip the checkbox.
        cbIsOnlyWifi.toggle();
    }

    @OnClick(R.id.photo_backup_later_layout)
    public void onClickLater() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @OnClick(R.id.enable_photo_backup_layout)
    public void onClickEnable() {
        checkPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Setup continues only if every requested permission was granted; otherwise a dialog
        // explains the refusal.
        if (PermissionUtil.areAllGranted(grantResults)) {
            done();
        } else {
            DialogHelper.showNoPermissionDialog(this, 0);
        }
    }
}
