/*
 * Shows the photo backup state and lets the user turn backup on or off, pick source folders, set
 * upload conditions and the duplicate rule, free space and review skipped files. Each settings
 * change is stored in PBConfig and followed by queueing a PBJobService start intent. Folder-set
 * rebuilding runs on AsyncTasks whose onPostExecute posts a finish event; the activity takes those
 * events on the main thread while registered between onStart and onStop, and they close the shared
 * progress dialog. Progress and queue events from the service also arrive through the bus, and
 * every path ends by calling updateContent, which redraws the screen from PBConfig, PBTaskManager
 * and PBJobService.
 */
package com.zalvono.moments.photobackup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zalvono.moments.App;
import com.zalvono.moments.Common;
import com.zalvono.moments.R;
import com.zalvono.moments.util.DialogHelper;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.PermissionUtil;
import com.zalvono.moments.util.SimpleAlertDialog;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.view.ToolbarActivity;
import com.zalvono.moments.viewmodel.event.CustomizeBackupFoldersTaskFinishedEvent;
import com.zalvono.moments.viewmodel.event.InitializeDefaultSourceFoldersTaskFinishedFromStatusEvent;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PBStatusActivity extends ToolbarActivity {
    private static final int DIALOG_RETRY = 0;
    private static final int DIALOG_SKIPPED = 1;
    private static final int REQUEST_CODE_CHOOSE_SRC = 1;
    private static final int REQUEST_CODE_ENABLE_BACKUP = 0;
    private static final int REQUEST_CODE_FREE_SPACE = 2;
    private static final int REQUEST_CUSTOMIZE_BACKUP_FOLDERS = 1;
    private static final int REQUEST_VIEW_SKIPPED_FILES = 2;
    /**
     * Custom-source choices reloaded from PBConfig in onResume and passed as starting values to
     * the chooser screen.
     */
    private boolean customSourceDCIMChecked;
    private Set<String> externalCustomSourceFolders;
    private Set<String> externalSourceFolders;
    @BindView(R.id.iv_backup_error)
    ImageView ivBackupError;
    @BindView(R.id.iv_uploading_photo)
    ImageView ivBackupImage;
    @BindView(R.id.iv_upload_status_icon)
    ImageView ivUploadStatusIcon;
    /**
     * Last file progress reported by the service, capped at 100 in onPBServiceEvent and reset to 0
     * when backup completes or is inactive.
     */
    private int numTasks = 0;
    @BindView(R.id.cb_upload_only_wifi)
    CheckBox cbIsOnlyWifi = null;
    @BindView(R.id.cb_upload_only_photo)
    CheckBox cbIsOnlyPhoto = null;
    @BindView(R.id.cb_upload_only_charge)
    CheckBox cbIsOnlyCharge = null;
    @BindView(R.id.src_config)
    TextView tvSrcText = null;
    @BindView(R.id.tv_upload_with_duplicate_file)
    TextView tvDuplicateFile = null;
    @BindView(R.id.tv_upload_status)
    TextView tvUploadStatus = null;
    @BindView(R.id.pb_file_progress)
    ProgressBar pbFileProgress = null;
    @BindView(R.id.tv_progress)
    TextView tvStrBackupProgress = null;
    @BindView(com.zalvono.moments.cn.R.id.empty_view)
    View mEmptyView = null;
    @BindView(R.id.activated_view)
    View mActivatedView = null;
    private ProgressDialog progressDialog = null;
    /**
     * Source mode picked in changeSrc, read by initializeDefaultSourceFolders when it starts the
     * folder task.
     */
    private int sourceTargetConfig = 0;
    /**
     * False while the service reports a position before the last task, so an empty queue then
     * shows "preparing" rather than "completed".
     */
    private boolean mIsReady = true;
    /**
     * Set once in onCreate and cleared on first use in onResume, so the chooser opens only on the
     * first resume, not on every return to the screen.
     */
    private boolean mIsEnterFromNotification = false;
    private int currentProgress = 0;
    private static String LOG_TAG = "PBStatusActivity";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SynoLog.i(LOG_TAG, " onCreate");
        setContentView(R.layout.activity_photo_backup_status);
        ButterKnife.bind(this);
        setToolBar(R.id.toolbar);
        setTitle(R.string.str_photo_backup);
        setDisplayHomeAsUpEnabled(true);
        // One non-cancelable dialog is shared by both folder tasks; it is shown before a task
        // starts and dismissed by the matching finish event or in onStop.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.loading));
        this.progressDialog.setCancelable(false);
        this.mIsEnterFromNotification = getIntent().getAction() != null && getIntent().getAction().equals("pb_action_enter_view");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != 16908332) {
            return false;
        }
        finish();
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusHelper.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When backup is on, each resume queues the job and resets the alarm, so returning to this
        // screen restarts the service if it had stopped.
        if (PBConfig.getBackupActivatedpref()) {
            PBJobService.enqueueWork(this, PBJobService.getStartIntent(this, null));
            PBServiceAlarm.resetServiceAlarm();
        }
        this.externalCustomSourceFolders = PBConfig.getBackupCustomFolderSetExternal();
        this.customSourceDCIMChecked = PBConfig.getBackupCustomDCIMChecked();
        // Runs before updateContent so the chooser gets the folder values just read above.
        if (this.mIsEnterFromNotification) {
            this.mIsEnterFromNotification = false;
            startChooseSourceActivity();
        }
        updateContent();
    }

    @Override
    public void onStop() {
        SynoLog.i(LOG_TAG, " onStop");
        // After unregistering, task-finished events no longer reach this activity, so the progress
        // dialog is dismissed here rather than left open.
        EventBusHelper.unregister(this);
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SynoLog.i(LOG_TAG, " onDestroy");
    }

    @OnClick({2131296689})
    public void onClickEnablePhotoBackup() {
        // The request code passed here (0, and 1 and 2 in the next handlers) picks the branch in
        // onRequestPermissionsResult that runs once storage permission is granted.
        PermissionUtil.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", 0);
    }

    @OnClick({2131296688})
    void onClickDisablePhotoBackup() {
        // Cancelling or choosing no both close the dialog without changing anything; only the
        // positive button calls deactivatePhotoBackup.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        };
        new AlertDialog.Builder(this).setTitle(R.string.str_disable_photo_backup).setMessage(R.string.str_disable_photo_backup_description).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                PBStatusActivity.this.deactivatePhotoBackup();
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).setOnCancelListener(cancelListener).create().show();
    }

    @OnClick({2131296406})
    public void onClickChangeSrc() {
        PermissionUtil.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", 1);
    }

    @OnClick({2131296731})
    public void onClickReleaseSpace() {
        PermissionUtil.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", 2);
    }

    @OnClick({2131296349})
    public void onStatDescAreaClicked() {
        // An error status offers a retry dialog whose positive answer is handled in
        // onDialogResult; with no error, skipped files open their list with request code 2,
        // handled in onActivityResult.
        if (PBJobService.getStatus().isError()) {
            SimpleAlertDialog.createPositiveNegativeDialog(0, 0, getString(R.string.upload_status_suspended), PBJobService.getStatusDescription(), getString(R.string.str_retry), getString(R.string.str_cancel), true).showIfNotShowing(getFragmentManager());
        } else if (BackupRecordsUtil.getInstance().hasSkippedFiles(this)) {
            Intent intent = new Intent(this, SkippedFileListActivity.class);
            startActivityForResult(intent, 2);
        }
    }

    @OnClick({2131296931})
    public void onCLickUploadOnlyWifi() {
        // Toggling the box fires its checked-change handler below, which stores the preference; a
        // click on the row and on the box take the same path.
        this.cbIsOnlyWifi.toggle();
    }

    @OnClick({2131296930})
    public void onCLickUploadOnlyPhoto() {
        this.cbIsOnlyPhoto.toggle();
    }

    @OnClick({2131296929})
    public void onCLickUploadOnlyCharge() {
        this.cbIsOnlyCharge.toggle();
    }

    @OnCheckedChanged({2131296395})
    public void onCheckedChangedUploadOnlyWifi(boolean isChecked) {
        // updateContent calls setChecked with the stored value, which fires this handler only when
        // the box state actually changes, so a refresh usually does not re-queue the job.
        PBConfig.setUploadWifipref(isChecked);
        PBJobService.enqueueWork(this, PBJobService.getStartIntent(this, null));
    }

    @OnCheckedChanged({2131296394})
    public void onCheckedChangedUploadOnlyPhoto(boolean isChecked) {
        PBConfig.setUploadPhotoOnlyPref(isChecked);
        PBJobService.enqueueWork(this, PBJobService.getStartIntent(this, null));
    }

    @OnCheckedChanged({2131296393})
    public void onCheckedChangedUploadOnlyCharge(boolean isChecked) {
        PBConfig.setUploadChargeOnlyPref(isChecked);
        PBJobService.enqueueWork(this, PBJobService.getStartIntent(this, null));
    }

    @OnClick({2131296351})
    public void onClickDuplicateRule() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.upload_with_duplicate_file);
        // items and itemsKeys are read as parallel arrays: the tapped index picks the label's key,
        // which is what gets stored.
        final String[] items = PBConfig.getUploadWithDuplicateStrings(this);
        final String[] itemsKeys = PBConfig.getUploadWithDuplicateKeys();
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PBConfig.setUploadWithDuplicate(itemsKeys[which]);
                PBStatusActivity.this.setConfigText();
            }
        });
        dialogBuilder.create().show();
    }

    public void changeSrc() {
        // Read before the dialog opens, so the click handler can skip work when the picked mode
        // equals the stored one.
        final int oldSourceTargetConfig = PBConfig.getBackupSourceMode();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.choose_folder);
        final String[] items = {getString(R.string.backup_dcim), getString(R.string.backup_all), getString(R.string.backup_custom)};
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Mode 3 always opens the chooser, even if already set, so custom folders can be
                // edited; other modes are stored and the folder set rebuilt only when the mode
                // differs.
                int newSourceTargetConfig = PBConfig.mapBackupConfigStringToInt(items[which]);
                if (newSourceTargetConfig == 3) {
                    PBStatusActivity.this.startChooseSourceActivity();
                } else if (oldSourceTargetConfig != newSourceTargetConfig) {
                    PBConfig.setBackupSourceMode(newSourceTargetConfig);
                    PBStatusActivity.this.setConfigText();
                    PBStatusActivity.this.sourceTargetConfig = newSourceTargetConfig;
                    PBStatusActivity.this.initializeDefaultSourceFolders();
                }
            }
        });
        dialogBuilder.create().show();
    }

    private void startChooseSourceActivity() {
        Intent intent = new Intent(this, PBChooseSourceActivity.class);
        intent.putExtra("initial_dcim", this.customSourceDCIMChecked);
        // The chooser returns its result as the "updated_external" and "updated_dcim" extras read
        // by CustomizeBackupFoldersTask.
        intent.putExtra("initial_external", PBConfig.SetToString(this.externalCustomSourceFolders));
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than -1 are ignored, so leaving the chooser or skipped list any other way
        // changes nothing.
        if (resultCode == -1) {
            switch (requestCode) {
                case 1:
                    // Mode 3 is stored at once, while the folder set is rebuilt in the background;
                    // the dialog stays up until customizeBackupFoldersTaskFinished dismisses it.
                    PBConfig.setBackupSourceMode(3);
                    new CustomizeBackupFoldersTask().execute(data);
                    if (!this.progressDialog.isShowing()) {
                        this.progressDialog.show();
                        return;
                    }
                    return;
                case 2:
                    // Code 2 is the skipped-files list: its record is cleared and the screen
                    // redrawn so the error icon for skipped files goes away.
                    BackupRecordsUtil.getInstance().clearSkippedFilesRecord(this);
                    updateContent();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Runs when CustomizeBackupFoldersTask finishes, with or without a SecurityException, so the
     * dialog always closes if the event is received.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void customizeBackupFoldersTaskFinished(CustomizeBackupFoldersTaskFinishedEvent event) {
        setConfigText();
        PBJobService.enqueueWork(this, PBJobService.getStartIntent(this, null));
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPBServiceEvent(PBServiceEvent event) {
        // Action 1 carries file progress, action 2 the queue position; any other action just
        // triggers the redraw below.
        switch (event.action()) {
            case 1:
                this.currentProgress = event.getProgress();
                if (this.currentProgress >= 100) {
                    this.currentProgress = 100;
                    break;
                }
                break;
            case 2:
                int position = event.getPosition();
                int total = event.getTotal();
                // Ready when total is 0 or position is the last index: position 4 of total 5 gives
                // ready, position 2 of total 5 gives not ready.
                if (total != 0 && position != total - 1) {
                    this.mIsReady = false;
                    break;
                } else {
                    this.mIsReady = true;
                    break;
                }
        }
        updateContent();
    }

    private void initializeDefaultSourceFolders() {
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
        new InitializeDefaultSourceFoldersTask().execute(Integer.valueOf(this.sourceTargetConfig));
    }

    /**
     * Static, holding no activity reference; it reports back only through the posted event.
     */
    private static class InitializeDefaultSourceFoldersTask extends AsyncTask<Integer, Void, Void> {
        private InitializeDefaultSourceFoldersTask() {
        }

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                // The categorized folder list is indexed by the PBUtils constants; DCIM folders
                // are always included, and mode 2 also adds the non-DCIM folders.
                List<Set<String>> listMountpoints = PBUtils.categorizeAllFolders();
                Set<String> setExternalAll = new HashSet<>();
                setExternalAll.addAll(listMountpoints.get(PBUtils.DCIM_EXTERNAL));
                if (params[0].intValue() == 2) {
                    setExternalAll.addAll(listMountpoints.get(PBUtils.NON_DCIM_EXTERNAL));
                }
                PBConfig.setBackupFolderSetExternal(setExternalAll);
                return null;
            } catch (SecurityException e) {
                SynoLog.e(PBStatusActivity.LOG_TAG, "error", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            EventBus.getDefault().post(new InitializeDefaultSourceFoldersTaskFinishedFromStatusEvent());
        }
    }

    private static class CustomizeBackupFoldersTask extends AsyncTask<Intent, Void, Void> {
        private CustomizeBackupFoldersTask() {
        }

        @Override
        protected Void doInBackground(Intent... params) {
            try {
                Set<String> setExternalAll = new HashSet<>();
                // The DCIM flag defaults to true when the extra is absent, and it is stored first
                // and then read back below to decide whether DCIM folders join the set.
                Set<String> setExternalChecked = PBConfig.StringToSet(params[0].getStringExtra("updated_external"));
                PBConfig.setBackupCustomDCIMChecked(params[0].getBooleanExtra("updated_dcim", true));
                PBConfig.setBackupCustomFolderSetExternal(setExternalChecked);
                // The stored backup set is the union of the user-checked folders and, when DCIM is
                // checked, all DCIM folders; duplicates collapse in the HashSet.
                setExternalAll.addAll(setExternalChecked);
                List<Set<String>> listMountpoints = PBUtils.categorizeAllFolders();
                if (PBConfig.getBackupCustomDCIMChecked()) {
                    setExternalAll.addAll(listMountpoints.get(PBUtils.DCIM_EXTERNAL));
                }
                PBConfig.setBackupFolderSetExternal(setExternalAll);
                return null;
            } catch (SecurityException e) {
                SynoLog.e(PBStatusActivity.LOG_TAG, "error", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            EventBus.getDefault().post(new CustomizeBackupFoldersTaskFinishedEvent());
        }
    }

    /**
     * Closes the loop started by initializeDefaultSourceFolders: the job is re-queued to use the
     * new folder set, and the dialog closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInitializeDefaultSourceFoldersTasksFinished(InitializeDefaultSourceFoldersTaskFinishedFromStatusEvent event) {
        PBJobService.enqueueWork(this, PBJobService.getStartIntent(this, null));
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    private void setConfigText() {
        this.tvSrcText.setText(PBConfig.getUploadSrcText());
        this.tvDuplicateFile.setText(PBConfig.getDuplicateRuleText(this));
    }

    private void deactivatePhotoBackup() {
        // The monitor job is cancelled only on API 24 and above; the alarm, service and stored
        // state are cleared on every version.
        if (Build.VERSION.SDK_INT >= 24) {
            PBMonitorJobService.cancelJob(this);
        }
        PBServiceAlarm.cancelServiceAlarm();
        stopService(new Intent(this, PBJobService.class));
        PBConfig.setBackupActivatedpref(false);
        // Status is cleared after the preference is turned off, so updateContent shows the
        // inactive view with no stale error.
        PBJobService.clearStatus();
        updateContent();
    }

    private void updateContent() {
        if (PBConfig.getBackupActivatedpref()) {
            setConfigText();
            this.mEmptyView.setVisibility(View.GONE);
            this.mActivatedView.setVisibility(View.VISIBLE);
            this.cbIsOnlyWifi.setChecked(PBConfig.getUploadWifipref());
            this.cbIsOnlyPhoto.setChecked(PBConfig.getUploadPhotoOnlyPref());
            this.cbIsOnlyCharge.setChecked(PBConfig.getUploadChargeOnlyPref());
            PBTaskManager taskMgr = PBTaskManager.getInstance(this);
            int remainingCount = taskMgr.getQueueSize();
            boolean isError = PBJobService.isError();
            boolean isPermissionError = PBJobService.hasStoragePermissionError();
            BackupRecordsUtil backupRecordsUtil = BackupRecordsUtil.getInstance();
            boolean hasSkippedFiles = backupRecordsUtil.hasSkippedFiles(this);
            // The queue size decides which status parts show: an empty queue shows the status
            // icon, a non-empty one shows the preview and progress bar.
            boolean isAllTasksDone = taskMgr.getQueueSize() == 0;
            this.ivUploadStatusIcon.setVisibility(isAllTasksDone ? 0 : 8);
            this.ivBackupImage.setVisibility(isAllTasksDone ? 8 : 0);
            this.pbFileProgress.setVisibility(isAllTasksDone ? 8 : 0);
            // The error icon shows for a service error, or when all tasks are done but some files
            // were skipped.
            this.ivBackupError.setVisibility((isError || (isAllTasksDone && hasSkippedFiles)) ? 0 : 8);
            // The head of the queue supplies the preview; a path whose file no longer exists
            // leaves the previous image in place.
            PBTask topTask = taskMgr.peek();
            if (topTask != null) {
                String imageName = topTask.getPath();
                File imageFile = new File(imageName);
                if (imageFile.exists()) {
                    Glide.with(this).load(imageFile).centerCrop().crossFade(500).into(this.ivBackupImage);
                }
            }
            // With tasks queued and no error, the in-progress texts show; an error with tasks
            // queued falls to the error branch below.
            if (taskMgr.getQueueSize() > 0 && !isError) {
                int statusRes = App.isInTeamLibMode() ? R.string.backup_to_personal_in_progress : R.string.backup_in_progress;
                this.tvUploadStatus.setText(statusRes);
                this.tvStrBackupProgress.setVisibility(View.VISIBLE);
                boolean isPaused = PBJobService.isPaused();
                boolean isStatusNoWifi = PBJobService.isStatusNoWifi();
                boolean isStatusNoNetwork = PBJobService.isStatusNoNetwork();
                boolean isStatusNoCharge = PBJobService.isStatusNoCharge();
                if (isPaused) {
                    // While paused with status STARTED, nothing here is updated, so the texts keep
                    // the in-progress label set above; otherwise the reason is chosen as no
                    // network, then no Wi-Fi, then no charge, else the service description.
                    if (PBJobService.getStatus() != Common.ServiceStatus.STARTED) {
                        String desc = PBJobService.getStatusDescription();
                        if (isStatusNoNetwork) {
                            desc = getString(R.string.upload_status_no_network);
                        } else if (isStatusNoWifi) {
                            desc = getString(R.string.upload_status_no_wifi);
                        } else if (isStatusNoCharge) {
                            desc = getString(R.string.upload_status_no_charge);
                        }
                        this.tvUploadStatus.setText(R.string.upload_status_suspended);
                        this.tvStrBackupProgress.setText(desc);
                        this.pbFileProgress.setProgress(0);
                    }
                } else {
                    // The "{0}" placeholder gets the count read at the start, e.g. 12 queued tasks
                    // puts 12 into the remaining-count text.
                    this.tvStrBackupProgress.setText(getString(R.string.str_remain_photo_count).replace("{0}", String.valueOf(remainingCount)));
                    this.pbFileProgress.setProgress(this.currentProgress);
                }
            } else {
                int statusIconRes = R.drawable.icon_backup_waiting;
                if (isError) {
                    this.tvUploadStatus.setText(R.string.upload_status_suspended);
                    this.tvStrBackupProgress.setVisibility(View.VISIBLE);
                    if (isPermissionError) {
                        String appName = getString(R.string.app_name);
                        // The same app name fills both "{0}" and "{1}" in the permission message.
                        this.tvStrBackupProgress.setText(getString(R.string.str_error_turnon_location_service).replace("{0}", appName).replace("{1}", appName));
                    } else {
                        String desc = PBJobService.getStatusDescription();
                        // An empty or null service description falls back to the generic retry
                        // message so the text is never blank.
                        if (TextUtils.isEmpty(desc)) {
                            desc = getString(R.string.unknown_error_try_again);
                        }
                        this.tvStrBackupProgress.setText(desc);
                    }
                    this.pbFileProgress.setProgress(0);
                } else {
                    this.tvStrBackupProgress.setVisibility(View.GONE);
                    if (this.mIsReady) {
                        int statusRes = App.isInTeamLibMode() ? R.string.photo_backup_to_personal_completed : R.string.photo_backup_completed;
                        this.tvUploadStatus.setText(statusRes);
                        // Reset on completion so the next batch's progress bar starts from 0 and
                        // not the last file's value.
                        this.currentProgress = 0;
                        statusIconRes = R.drawable.icon_backup_completed;
                    } else {
                        this.tvUploadStatus.setText(R.string.str_preparing);
                    }
                }
                // The status icon is loaded on both no-queue paths: the waiting icon for errors
                // and preparing, the completed icon only when ready.
                Glide.with(this).load(Integer.valueOf(statusIconRes)).crossFade(500).into(this.ivUploadStatusIcon);
            }
        } else {
            this.currentProgress = 0;
            this.mEmptyView.setVisibility(View.VISIBLE);
            this.mActivatedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A refusal shows the no-permission dialog whatever the request code, so none of the
        // actions below run.
        if (!PermissionUtil.areAllGranted(grantResults)) {
            DialogHelper.showNoPermissionDialog(this, 0);
            return;
        }
        switch (requestCode) {
            case 0:
                startActivity(new Intent(this, PBInitializeActivity.class));
                return;
            case 1:
                changeSrc();
                return;
            case 2:
                Intent intent = new Intent(this, PBReleaseSpaceActivity.class);
                startActivity(intent);
                return;
            default:
                return;
        }
    }

    @Override
    public void onDialogResult(int callerCode, int which, @Nullable Bundle args) {
        // Caller code 0 belongs to this activity's retry dialog; other codes go to the superclass,
        // and only a result of -1 queues a start intent with the retry action.
        if (callerCode != 0) {
            super.onDialogResult(callerCode, which, args);
        } else if (which == -1) {
            PBJobService.enqueueWork(this, PBJobService.getStartIntent(this, "pb_action_retry"));
        }
    }
}
