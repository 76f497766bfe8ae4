/*
 * Shows the photo backup status screen. It switches between an empty view when backup is off and a
 * status panel when it is on, and fills that panel from PBConfig preferences, the PBTaskManager
 * queue and the PBServiceManager status. updateContent is the single render path. It runs on
 * resume, on LiveData changes to the task queue and service status, on EventBus service events,
 * and after setting changes. Storage actions first request a permission, and
 * onRequestPermissionsResult routes each code to a dialog or screen. Folder-set rebuilds run in
 * static AsyncTasks that post EventBus events when done; the activity then restarts the service
 * and dismisses its progress dialog.
 */
package com.zalvono.moments.photobackup.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.zalvono.moments.App;
import com.zalvono.moments.R;
import com.zalvono.moments.photobackup.BackupRecordsUtil;
import com.zalvono.moments.photobackup.PBConfig;
import com.zalvono.moments.photobackup.PBServiceEvent;
import com.zalvono.moments.util.DialogHelper;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.PermissionUtil;
import com.zalvono.moments.util.SimpleAlertDialog;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.view.ToolbarActivity;
import com.zalvono.moments.viewmodel.event.CustomizeBackupFoldersTaskFinishedEvent;
import com.zalvono.moments.viewmodel.event.InitializeDefaultSourceFoldersTaskFinishedFromStatusEvent;
import com.zalvono.syphotobackup.core.PBServiceManager;
import com.zalvono.syphotobackup.core.PBTaskManager;
import com.zalvono.syphotobackup.db.BackupQueueTable;
import com.zalvono.syphotobackup.util.PBUtils;
import com.zalvono.syphotobackup.util.ServiceStatus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PBStatusActivity extends ToolbarActivity {

    private static final String LOG_TAG = PBStatusActivity.class.getSimpleName();

    /**
     * Request codes passed to PermissionUtil.requestPermission and dispatched in
     * onRequestPermissionsResult once the user answers.
     */
    private static final int REQUEST_CODE_ENABLE_BACKUP = 0;
    private static final int REQUEST_CODE_CHOOSE_SRC = 1;
    private static final int REQUEST_CODE_FREE_SPACE = 2;

    /**
     * Request codes matched in onActivityResult. REQUEST_CUSTOMIZE_BACKUP_FOLDERS shares the value
     * 1 with REQUEST_CODE_CHOOSE_SRC, which startChooseSourceActivity passes, so the chooser's
     * result is handled by the customize case.
     */
    private static final int REQUEST_CUSTOMIZE_BACKUP_FOLDERS = 1;
    private static final int REQUEST_VIEW_SKIPPED_FILES = 2;

    /**
     * Dialog IDs given to SimpleAlertDialog and matched in onDialogResult; only DIALOG_RETRY is
     * handled here, and any other ID goes to the superclass.
     */
    private static final int DIALOG_RETRY = 0;
    private static final int DIALOG_SKIPPED = 1;

    @BindView(com.zalvono.moments.cn.R.id.empty_view)
    View mEmptyView;

    @BindView(R.id.activated_view)
    View mActivatedView;

    @BindView(R.id.iv_upload_status_icon)
    ImageView ivUploadStatusIcon;

    @BindView(R.id.iv_uploading_photo)
    ImageView ivBackupImage;

    @BindView(R.id.iv_backup_error)
    ImageView ivBackupError;

    @BindView(R.id.tv_upload_status)
    TextView tvUploadStatus;

    @BindView(R.id.tv_progress)
    TextView tvStrBackupProgress;

    @BindView(R.id.pb_file_progress)
    ProgressBar pbFileProgress;

    @BindView(R.id.src_config)
    TextView tvSrcText;

    @BindView(R.id.tv_upload_with_duplicate_file)
    TextView tvDuplicateFile;

    @BindView(R.id.cb_upload_only_wifi)
    CheckBox cbIsOnlyWifi;

    @BindView(R.id.cb_upload_only_photo)
    CheckBox cbIsOnlyPhoto;

    @BindView(R.id.cb_upload_only_charge)
    CheckBox cbIsOnlyCharge;

    /**
     * Percent of the current file uploaded, taken from the latest progress event and capped at
     * 100; reset to 0 when backup completes or is turned off.
     */
    private int currentProgress;
    /**
     * Cleared while service events report a task before the last one; with an empty queue and no
     * error, updateContent shows "preparing" instead of "completed" while this is false. Starts
     * true so an idle screen shows completed.
     */
    private boolean mIsReady = true;
    /**
     * One non-cancelable dialog shared by both folder tasks: shown before the work starts,
     * dismissed by the finish-event handlers or in onStop.
     */
    private ProgressDialog progressDialog;
    /**
     * Custom folder choices re-read on every resume and handed to PBChooseSourceActivity as its
     * starting values.
     */
    private Set<String> externalCustomSourceFolders;
    private boolean customSourceDCIMChecked;
    @SuppressWarnings("all")
    private boolean mIsEnterFromNotification = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SynoLog.i(LOG_TAG, " onCreate");

        setContentView(R.layout.activity_photo_backup_status);

        ButterKnife.bind(this);

        setToolBar(R.id.toolbar);

        setTitle(R.string.str_photo_backup);

        setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        // Set when launched with the "pb_action_enter_view" action; the null check comes first
        // because getAction can return null.
        mIsEnterFromNotification = getIntent().getAction() != null && getIntent().getAction().equals("pb_action_enter_view");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up arrow closes the screen; every other item is left unhandled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so @Subscribe handlers here receive events only
        // while the screen is started.
        EventBusHelper.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume restarts the backup service when backup is activated, so returning to the
        // screen resumes uploading.
        if (PBConfig.getBackupActivatedpref()) {
            PBServiceManager.forceStartService();
        }

        externalCustomSourceFolders = PBConfig.getBackupCustomFolderSetExternal();
        customSourceDCIMChecked = PBConfig.getBackupCustomDCIMChecked();

        // opened from the notification: go straight to choosing the source folders
        if (mIsEnterFromNotification) {
            // Cleared before launching the chooser so that coming back from it does not open it
            // again.
            mIsEnterFromNotification = false;
            startChooseSourceActivity();
        }

        // The lambdas ignore the emitted value and re-render from current state, so any change in
        // remaining tasks or service status refreshes the panel.
        observeLiveData();
        updateContent();
    }

    private void observeLiveData() {
        PBTaskManager.getRemainTasksLiveData().observe(this, integer -> updateContent());
        PBServiceManager.getStatusLiveData().observe(this, integer -> updateContent());
    }

    @Override
    public void onStop() {
        SynoLog.i(LOG_TAG, " onStop");
        EventBusHelper.unregister(this);
        // The loading dialog belongs to this window and is closed when the screen stops.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SynoLog.i(LOG_TAG, " onDestroy");
    }

    @OnClick(R.id.btn_enable_photo_backup)
    public void onClickEnablePhotoBackup() {
        // On grant, onRequestPermissionsResult opens PBInitializeActivity.
        PermissionUtil.requestPermission(this,
                PermissionUtil.getReadExternalStoragePermissions(),
                REQUEST_CODE_ENABLE_BACKUP);
    }

    @OnClick(R.id.btn_disable_photo_backup)
    void onClickDisablePhotoBackup() {
        // Only the positive button deactivates backup; the negative button and cancel leave it
        // unchanged.
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_disable_photo_backup)
                .setMessage(R.string.str_disable_photo_backup_description)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deactivatePhotoBackup();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                }).create().show();
    }

    @OnClick(R.id.change_src)
    public void onClickChangeSrc() {
        // On grant, onRequestPermissionsResult opens the changeSrc dialog.
        PermissionUtil.requestPermission(this,
                PermissionUtil.getReadExternalStoragePermissions(),
                REQUEST_CODE_CHOOSE_SRC);
    }

    @OnClick(2131362457)
    public void onClickReleaseSpace() {
        // Requests write storage permission; on grant, onRequestPermissionsResult opens
        // PBReleaseSpaceActivity.
        PermissionUtil.requestPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE",
                REQUEST_CODE_FREE_SPACE);
    }

    @OnClick(R.id.tv_upload_with_duplicate_file)
    public void onClickDuplicateRule() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.upload_with_duplicate_file);

        // Labels and keys are parallel arrays, so the tapped index picks the key at the same
        // position; the text is refreshed right after saving.
        String[] itemsLayout = PBConfig.getUploadWithDuplicateStrings(this);
        final String[] itemsKeys = PBConfig.getUploadWithDuplicateKeys();
        builder.setItems(itemsLayout, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int index) {
                PBConfig.setUploadWithDuplicate(itemsKeys[index]);
                PBStatusActivity.this.setConfigText();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @OnClick(R.id.activated_view)
    public void onStatDescAreaClicked() {
        // An error status takes priority and opens a retry dialog answered in onDialogResult.
        // Otherwise, if skipped files exist, the list opens, and an OK result clears the skipped
        // record.
        if (PBServiceManager.getStatus().isError()) {
            SimpleAlertDialog SAD = SimpleAlertDialog.createPositiveNegativeDialog(DIALOG_RETRY, 0, getString(R.string.upload_status_suspended),
                    PBServiceManager.getStatusDescription(), getString(R.string.str_retry), getString(R.string.str_cancel), true);
            SAD.showIfNotShowing(getFragmentManager());
        } else if (BackupRecordsUtil.getInstance().hasSkippedFiles(this)) {
            Intent intent = new Intent(PBStatusActivity.this, SkippedFileListActivity.class);
            startActivityForResult(intent, REQUEST_VIEW_SKIPPED_FILES);
        }
    }

    @OnClick(R.id.ll_upload_only_wifi)
    public void onCLickUploadOnlyWifi() {
        // Row taps toggle the checkbox, which fires its @OnCheckedChanged handler to save the
        // preference.
        cbIsOnlyWifi.toggle();
    }

    @OnClick(R.id.ll_upload_only_photo)
    public void onCLickUploadOnlyPhoto() {
        cbIsOnlyPhoto.toggle();
    }

    @OnClick(R.id.ll_upload_only_charge)
    public void onCLickUploadOnlyCharge() {
        cbIsOnlyCharge.toggle();
    }

    @OnCheckedChanged(R.id.cb_upload_only_wifi)
    public void onCheckedChangedUploadOnlyWifi(boolean isChecked) {
        // The service restarts only when Wi-Fi-only is turned off while the status is NO_WIFI.
        // updateContent's setChecked calls fire these handlers only when the checked state
        // actually changes.
        PBConfig.setUploadWifipref(isChecked);
        if (!isChecked && PBServiceManager.getStatus() == ServiceStatus.NO_WIFI) {
            PBServiceManager.startService(false);
        }
    }

    @OnCheckedChanged(R.id.cb_upload_only_photo)
    public void onCheckedChangedUploadOnlyPhoto(boolean isChecked) {
        PBConfig.setUploadPhotoOnlyPref(isChecked);
        // Unlike the Wi-Fi and charging options, this one restarts the service whatever the
        // current status.
        PBServiceManager.startService(false);
    }

    @OnCheckedChanged(R.id.cb_upload_only_charge)
    public void onCheckedChangedUploadOnlyCharge(boolean isChecked) {
        PBConfig.setUploadChargeOnlyPref(isChecked);
        // The service restarts only when charging-only is turned off while the status is
        // NO_CHARGE.
        if (!isChecked && PBServiceManager.getStatus() == ServiceStatus.NO_CHARGE) {
            PBServiceManager.startService(false);
        }
    }

    /**
     * call this function to change setting of backup source,
     *      the function will open a dialog to let user choose target folder.
     */
    public void changeSrc() {
        // The mode is captured before the dialog opens, so choosing the current non-custom mode
        // again does nothing. Labels are mapped back to modes through PBConfig by their text.
        final int oldSourceTargetConfig = PBConfig.getBackupSourceMode();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_folder);
        final String[] items = {getString(R.string.backup_dcim), getString(R.string.backup_all), getString(R.string.backup_custom)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int index) {
                int sourceTargetConfig = PBConfig.mapBackupConfigStringToInt(items[index]);
                // 3 = custom folders
                if (sourceTargetConfig == 3) {
                    startChooseSourceActivity();
                } else if (oldSourceTargetConfig != sourceTargetConfig) {
                    PBConfig.setBackupSourceMode(sourceTargetConfig);
                    PBStatusActivity.this.setConfigText();

                    // Other modes are saved and shown at once; the folder set is then rebuilt in
                    // the background behind the progress dialog.
                    initializeDefaultSourceFolders(sourceTargetConfig);
                }
            }
        });
        builder.create().show();
    }

    private void startChooseSourceActivity() {
        Intent intent = new Intent(PBStatusActivity.this, PBChooseSourceActivity.class);
        // Seeds the chooser with the saved DCIM flag and the external folder set, serialized by
        // PBConfig.SetToString.
        intent.putExtra("initial_dcim", customSourceDCIMChecked);
        intent.putExtra("initial_external", PBConfig.SetToString(externalCustomSourceFolders));
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_SRC);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are acted on; a cancelled chooser or skipped-file list leaves the
        // settings unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CUSTOMIZE_BACKUP_FOLDERS:
                    // Custom mode is saved before the task writes the folder sets. The dialog is
                    // shown after execute on the same main thread, so onPostExecute cannot dismiss
                    // it before it appears.
                    PBConfig.setBackupSourceMode(3);
                    new CustomizeBackupFoldersTask().execute(data);
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    break;
                case REQUEST_VIEW_SKIPPED_FILES:
                    // Returning OK from the skipped-file list clears the record, and the re-render
                    // hides the error icon unless a service error remains.
                    BackupRecordsUtil.getInstance().clearSkippedFilesRecord(this);
                    updateContent();
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void customizeBackupFoldersTaskFinished(CustomizeBackupFoldersTaskFinishedEvent event) {
        setConfigText();
        PBServiceManager.startService(false);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Static, so it holds no reference to the activity and works only through PBConfig and
     * EventBus.
     */
    private static class CustomizeBackupFoldersTask extends AsyncTask<Intent, Void, Void> {

        @Override
        protected Void doInBackground(Intent... data) {
            try {
                Set<String> ret = new HashSet<>();
                // The chooser's "updated_external" string is parsed into a set; "updated_dcim"
                // defaults to true when absent.
                final Set<String> externalCustomSourceFolders = PBConfig.StringToSet(data[0].getStringExtra("updated_external"));

                final boolean customSourceDCIMChecked = data[0].getBooleanExtra("updated_dcim", true);
                PBConfig.setBackupCustomDCIMChecked(customSourceDCIMChecked);

                PBConfig.setBackupCustomFolderSetExternal(externalCustomSourceFolders);
                // The effective set is the custom externals plus category 0 of
                // categorizeAllFolders when DCIM is checked. Example: externals {A, B}, DCIM
                // checked, category 0 {D} gives {A, B, D}.
                ret.addAll(externalCustomSourceFolders);

                final List<Set<String>> allFolders = PBUtils.categorizeAllFolders(App.getContext());
                if (PBConfig.getBackupCustomDCIMChecked()) {
                    ret.addAll(allFolders.get(0));
                }
                PBConfig.setBackupFolderSetExternal(ret);

            } catch (SecurityException ex) {
                // Values saved before the exception are kept, and onPostExecute still posts the
                // finish event, so the dialog is still dismissed.
                SynoLog.e(LOG_TAG, "error", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            EventBus.getDefault().post(new CustomizeBackupFoldersTaskFinishedEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPBServiceEvent(PBServiceEvent pbServiceEvent) {
        // Action 1 carries file progress and action 2 the queue position; every action, known or
        // not, ends with a re-render.
        switch (pbServiceEvent.action()) {
            case 1:
                // upload progress
                currentProgress = pbServiceEvent.getProgress();
                // Caps the progress, so 130 becomes 100.
                currentProgress = currentProgress >= 100 ? 100 : currentProgress;
                break;
            case 2:
                // current task changed
                int position = pbServiceEvent.getPosition();
                int total = pbServiceEvent.getTotal();
                // Ready when nothing is queued or the last task is current. Example: position 4 of
                // 5 gives true, position 2 of 5 gives false, and total 0 gives true.
                mIsReady = total == 0 || position == total - 1;
                break;
            default:
                break;
        }
        updateContent();
    }

    /**
     * This function will initialize default folders that selected by users through setting page.
     * <p>
     * This function will run in async task
     *
     * @param sourceTargetConfig user's config, DCIM only or DCIM + external folders.
     */
    private void initializeDefaultSourceFolders(final int sourceTargetConfig) {
        // The dialog is shown before the task starts and is dismissed by
        // onInitializeDefaultSourceFoldersTasksFinished.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        new InitializeDefaultSourceFoldersTask().execute(sourceTargetConfig);
    }

    private static class InitializeDefaultSourceFoldersTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... sourceTargetConfig) {
            try {
                final List<Set<String>> allFolders = PBUtils.categorizeAllFolders(App.getContext());

                // Category 0 is always included, and mode 2 adds category 1. Example: with {D} and
                // {E, F}, mode 2 gives {D, E, F}, while any other mode gives {D}.
                final Set<String> ret = new HashSet<>(allFolders.get(0));
                // 2 = DCIM + all external folders
                if (sourceTargetConfig[0] == 2) {
                    ret.addAll(allFolders.get(1));
                }
                PBConfig.setBackupFolderSetExternal(ret);
            } catch (SecurityException ex) {
                // If the exception occurs, the folder set is not written, but the finish event is
                // still posted.
                SynoLog.e(LOG_TAG, "error", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            EventBus.getDefault().post(new InitializeDefaultSourceFoldersTaskFinishedFromStatusEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInitializeDefaultSourceFoldersTasksFinished(InitializeDefaultSourceFoldersTaskFinishedFromStatusEvent event) {
        // The source text was already refreshed in changeSrc, so this only restarts the service
        // and closes the dialog.
        PBServiceManager.startService(false);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * This function will render user's config when photo backup state found activated in SharePreference
     */
    private void setConfigText() {
        // Shows the current source choice and duplicate-file rule; called on each render and right
        // after either setting changes.
        tvSrcText.setText(PBConfig.getUploadSrcText());
        tvDuplicateFile.setText(PBConfig.getDuplicateRuleText(this));
    }

    private void deactivatePhotoBackup() {
        // Cancels the service, then re-renders, so the panel reflects the new state immediately.
        PBServiceManager.cancelService();
        updateContent();
    }

    /**
     * This function will render UI of page, which changes by PhotoBackup state found in SharePreference.
     * <p>
     * In case of photo backup is activated, this page shows the backup status.
     */
    private void updateContent() {
        // When backup is off, the whole status panel is hidden and only the empty view with its
        // enable button shows.
        boolean isPhotoBackupActivated = PBConfig.getBackupActivatedpref();
        if (isPhotoBackupActivated) {
            setConfigText();
            mEmptyView.setVisibility(View.GONE);
            mActivatedView.setVisibility(View.VISIBLE);
            // Checkbox states are re-synced from preferences on every render.
            cbIsOnlyWifi.setChecked(PBConfig.getUploadWifipref());
            cbIsOnlyPhoto.setChecked(PBConfig.getUploadPhotoOnlyPref());
            cbIsOnlyCharge.setChecked(PBConfig.getUploadChargeOnlyPref());

            final int queueSize = PBTaskManager.getQueueSize();
            final boolean errorOccur = PBServiceManager.getStatus().isError();
            final boolean permissionError = PBServiceManager.getStatus().isStoragePermissionError();
            final boolean hasSkipped = BackupRecordsUtil.getInstance().hasSkippedFiles(this);
            final boolean isQueueEmpty = PBTaskManager.getQueueSize() == 0;

            // An empty queue shows the status icon and hides the thumbnail and file progress bar;
            // a non-empty queue does the reverse. The error icon shows on error, or on an empty
            // queue with skipped files.
            ivUploadStatusIcon.setVisibility(isQueueEmpty ? View.VISIBLE : View.GONE);
            ivBackupImage.setVisibility(isQueueEmpty ? View.GONE : View.VISIBLE);
            pbFileProgress.setVisibility(isQueueEmpty ? View.GONE : View.VISIBLE);
            ivBackupError.setVisibility(errorOccur || (isQueueEmpty && hasSkipped) ? View.VISIBLE : View.GONE);

            // The in-progress branch runs when work is queued without an error, or whenever the
            // service reports suspended.
            if ((PBTaskManager.getQueueSize() > 0 && !errorOccur) || PBServiceManager.getStatus().isStatusSuspended()) {
                int str;
                if (App.isInTeamLibMode()) {
                    str = R.string.backup_to_personal_in_progress;
                } else {
                    str = R.string.backup_in_progress;
                }
                tvUploadStatus.setText(str);
                tvStrBackupProgress.setVisibility(View.VISIBLE);

                // The thumbnail shows the queue head, if there is one.
                BackupQueueTable upResult = PBTaskManager.peek();
                if (upResult != null) {
                    setCurrentUploadItemThumb(upResult.getUri());
                }

                // check pause reason
                boolean paused = PBServiceManager.isPaused();
                boolean pauseByWifi = (PBServiceManager.getStatus() == ServiceStatus.NO_WIFI);
                boolean pauseByNetwork = (PBServiceManager.getStatus() == ServiceStatus.NO_NETWORK);
                boolean pauseByCharge = (PBServiceManager.getStatus() == ServiceStatus.NO_CHARGE);
                // Texts are rewritten only when paused with a status other than STARTED. The
                // generic description is replaced by a network, Wi-Fi or charging message, checked
                // in that order.
                if (paused) {
                    if (PBServiceManager.getStatus() != ServiceStatus.STARTED) {
                        String msg = PBServiceManager.getStatusDescription();

                        if (pauseByNetwork) {
                            msg = getString(R.string.upload_status_no_network);
                        } else if (pauseByWifi) {
                            msg = getString(R.string.upload_status_no_wifi);
                        } else if (pauseByCharge) {
                            msg = getString(R.string.upload_status_no_charge);
                        }
                        tvUploadStatus.setText(R.string.upload_status_suspended);
                        tvStrBackupProgress.setText(msg);
                        pbFileProgress.setProgress(0);

                    }
                } else {
                    String backupProgressMsg = getString(R.string.str_remain_photo_count);
                    // Fills "{0}" with the queue size, so 12 queued items show a count of 12.
                    backupProgressMsg = backupProgressMsg.replace("{0}", String.valueOf(queueSize));
                    tvStrBackupProgress.setText(backupProgressMsg);
                    pbFileProgress.setProgress(currentProgress);
                }
            } else {
                // Idle branch: the icon stays "waiting" unless there is no error and mIsReady
                // holds, in which case it becomes "completed".
                int iconId = R.drawable.icon_backup_waiting;
                if (errorOccur) {
                    tvUploadStatus.setText(R.string.upload_status_suspended);
                    tvStrBackupProgress.setVisibility(View.VISIBLE);

                    if (permissionError) {
                        String appName = getString(R.string.app_name);
                        String permissionWraningMsg = getString(R.string.str_error_turnon_location_service);
                        // Both "{0}" and "{1}" in the message are replaced with the app name.
                        permissionWraningMsg = permissionWraningMsg.replace("{0}", appName).replace("{1}", appName);
                        tvStrBackupProgress.setText(permissionWraningMsg);
                    } else {
                        String msg = PBServiceManager.getStatusDescription();
                        // A null or empty status description falls back to a generic try-again
                        // message.
                        msg = TextUtils.isEmpty(msg) ? getString(R.string.unknown_error_try_again) : msg;
                        tvStrBackupProgress.setText(msg);
                    }
                    pbFileProgress.setProgress(0);


                } else {
                    tvStrBackupProgress.setVisibility(View.GONE);

                    if (mIsReady) {
                        int str;
                        if (App.isInTeamLibMode()) {
                            str = R.string.photo_backup_to_personal_completed;
                        } else {
                            str = R.string.photo_backup_completed;
                        }
                        tvUploadStatus.setText(str);
                        iconId = R.drawable.icon_backup_completed;
                        // Resets progress so the next upload's bar starts from zero.
                        currentProgress = 0;
                    } else {
                        tvUploadStatus.setText(R.string.str_preparing);
                    }
                }
                // Loads the drawable resource into the status icon with a 500 ms cross-fade.
                Glide.with(this)
                        .load(iconId)
                        .crossFade(500)
                        .into(ivUploadStatusIcon);
            }
        } else {
            // Turning backup off resets progress and swaps back to the empty view.
            currentProgress = 0;
            mEmptyView.setVisibility(View.VISIBLE);
            mActivatedView.setVisibility(View.GONE);
        }
    }

    private void setCurrentUploadItemThumb(Uri uri) {
        // Loads the queued item's URI center-cropped with a 500 ms cross-fade.
        final DrawableRequestBuilder<Uri> builder =  Glide.with(this).load(uri).centerCrop();
        builder.crossFade(500);
        builder.into(ivBackupImage);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // If every permission is granted, the request code picks the action; any denial shows the
        // no-permission dialog, whatever the code.
        if (PermissionUtil.areAllGranted(grantResults)) {
            switch (requestCode) {
                case REQUEST_CODE_CHOOSE_SRC:
                    changeSrc();
                    break;
                case REQUEST_CODE_ENABLE_BACKUP:
                    startActivity(new Intent(this, PBInitializeActivity.class));
                    break;
                case REQUEST_CODE_FREE_SPACE:
                    startActivity(new Intent(this, PBReleaseSpaceActivity.class));
                    break;
            }
        } else {
            DialogHelper.showNoPermissionDialog(this, 0);
        }
    }

    @Override
    public void onDialogResult(int dialogID, int result, Bundle extra) {
        switch (dialogID) {
            case DIALOG_RETRY:
                // Retry force-starts the service; the new status then reaches the screen through
                // the LiveData observer.
                if (result == DialogInterface.BUTTON_POSITIVE) {
                    PBServiceManager.forceStartService();
                }
                break;
            default:
                super.onDialogResult(dialogID, result, extra);
        }
    }
}
