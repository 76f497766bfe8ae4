/*
 * Runs the photo-backup setup screen, where the user picks the source folders, the upload
 * conditions, the duplicate rule and whether to resume, start from now or re-upload everything; on
 * the done action every choice is written to PBConfig and the backup service is started. Folder
 * state lives in four fields (mode, full folder set, custom folder set, DCIM flag), loaded from
 * PBConfig on first creation or from the saved bundle, and committed only in done(). Two
 * background jobs, a default-folder scan on an AsyncTask and a pending-upload count on an RxJava
 * io scheduler, report back through EventBus events handled on the main thread. The numTasks
 * counter is raised before each job starts and lowered in its handler, and a blocking progress
 * dialog stays up while it is positive. EventBus registration spans onStart to onStop, so results
 * posted while the screen is stopped are dropped.
 */
package com.zalvono.moments.photobackup.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.moments.App;
import com.zalvono.moments.R;
import com.zalvono.moments.photobackup.BackupRecordsUtil;
import com.zalvono.moments.photobackup.PBConfig;
import com.zalvono.moments.photobackup.PBUtils;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.PermissionUtil;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.view.ToolbarActivity;
import com.zalvono.moments.viewmodel.event.GetUploadStatTaskFinishedEvent;
import com.zalvono.moments.viewmodel.event.InitializeDefaultSourceFoldersTaskFinishedEvent;
import com.zalvono.syphotobackup.core.PBServiceManager;
import com.zalvono.syphotobackup.core.PBTaskManager;
import com.zalvono.syphotobackup.core.SyPhotoBackup;
import com.zalvono.syphotobackup.item.MediaStoreSource;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PBInitializeActivity extends ToolbarActivity {
    private static final String LOG_TAG = PBInitializeActivity.class.getSimpleName();

    /**
     * Request code for the custom folder chooser; onActivityResult matches it to read the chosen
     * folders back.
     */
    private static final int REQUEST_CUSTOMIZE_BACKUP_FOLDERS = 1;

    /**
     * Bundle keys for the four folder-state fields, written in onSaveInstanceState and read back
     * in onCreate.
     */
    private static final String KEY_SOURCE_MODE = "source_mode";
    private static final String KEY_SOURCE_FOLDERS = "source_folders";
    private static final String KEY_CUSTOM_FOLDERS = "custom_folders";
    private static final String KEY_CUSTOM_DCIM = "custom_dcim";

    @BindView(R.id.rg_recover_settings)
    RadioGroup rgRecoverSetting;

    @BindView(R.id.rb_restore)
    RadioButton rbRestore;

    @BindView(R.id.rb_from_now)
    RadioButton rbFromNow;

    @BindView(R.id.rb_upload_all)
    RadioButton rbUploadAll;

    @BindView(R.id.choose_folder_layout)
    View changeFolderLayout;

    @BindView(R.id.src_config)
    TextView configText;

    @BindView(R.id.tv_last_upload_stat)
    TextView tvLastUploadStat;

    @BindView(R.id.cb_upload_only_wifi)
    CheckBox cbIsOnlyWifi;

    @BindView(R.id.cb_upload_only_photo)
    CheckBox cbIsOnlyPhoto;

    @BindView(R.id.cb_upload_only_charge)
    CheckBox cbIsOnlyCharge;

    @BindView(R.id.tv_upload_with_duplicate_file)
    TextView tvDuplicateFile;

    /**
     * Number of background jobs still pending; it drives the progress dialog and must be paired,
     * one increment before a job and one decrement in its result handler.
     */
    private int numTasks = 0;

    private ProgressDialog progressDialog;

    /**
     * Full set of folder paths to back up, written to PBConfig in done(); in custom mode it is the
     * custom folders plus, when DCIM is checked, the first category from categorizeAllFolders.
     */
    private Set<String> externalSourceFolders;
    /**
     * Only the folders picked in the chooser screen, kept so the chooser can be reopened with the
     * same selection.
     */
    private Set<String> externalCustomSourceFolders;
    private boolean customSourceDCIMChecked;
    /**
     * Backup source mode; 2 means all folders and 3 custom folders, other values are labelled
     * through PBConfig.
     */
    private int sourceTargetConfig;

    /**
     * Handle to the upload-count job, kept so onStop can cancel it.
     */
    private Disposable getResumeStatDisposable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_backup_init);

        ButterKnife.bind(this);

        // Restoring from the bundle skips the PBConfig reload and the default-folder scan, so
        // unsaved choices survive a configuration change.
        if (savedInstanceState != null) {
            sourceTargetConfig = savedInstanceState.getInt(KEY_SOURCE_MODE);
            externalSourceFolders = new HashSet<>(savedInstanceState.getStringArrayList(KEY_SOURCE_FOLDERS));
            externalCustomSourceFolders = new HashSet<>(savedInstanceState.getStringArrayList(KEY_CUSTOM_FOLDERS));
            customSourceDCIMChecked = savedInstanceState.getBoolean(KEY_CUSTOM_DCIM);
        } else {
            // First creation reads the stored settings and may start an asynchronous scan when no
            // folders are stored.
            initializeCurrentSourceFolders();
        }
        setToolBar(R.id.toolbar);
        setTitle(R.string.str_backup_settings);
        setDisplayHomeAsUpEnabled(true);

        // Must follow the folder-state setup because setConfigText reads the mode and the custom
        // folder set.
        setupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SOURCE_MODE, sourceTargetConfig);
        // Sets are copied into ArrayLists because a Bundle stores string lists, not sets.
        outState.putStringArrayList(KEY_SOURCE_FOLDERS, new ArrayList<>(externalSourceFolders));
        outState.putStringArrayList(KEY_CUSTOM_FOLDERS, new ArrayList<>(externalCustomSourceFolders));
        outState.putBoolean(KEY_CUSTOM_DCIM, customSourceDCIMChecked);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered before getUploadStat so the result event has a subscriber when it is posted.
        EventBusHelper.register(this);

        // On a return to this screen the user's radio choice survives, so the stats are not
        // reloaded; after a configuration change they are, but onUploadStat keeps the choice.
        if (rgRecoverSetting.getCheckedRadioButtonId() == -1) {
            // only get last upload time when user do not select anything
            getUploadStat();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes the screen whenever read access to external storage is missing, including when it
        // was revoked while the screen was in the background.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposing drops the subscription of a job still running; its count is lowered here
        // because its event will not be handled.
        if (getResumeStatDisposable != null && !getResumeStatDisposable.isDisposed()) {
            getResumeStatDisposable.dispose();
            --numTasks;
        }
        // Results still in flight are dropped by the unregister below, so none will lower the count.
        numTasks = 0;
        EventBusHelper.unregister(this);
        dismissProgressDialog();
    }

    /**
     * Shows a non-cancelable loading dialog while numTasks is positive and hides it at zero or
     * below; the dialog is created once and reused, so call this after every change to numTasks.
     */
    private void updateProgressDialog() {
        if (numTasks <= 0) {
            dismissProgressDialog();
        } else {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pb_init, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up arrow acts as cancel, leaving all stored settings unchanged.
            case android.R.id.home:
                cancel();
                break;
            case R.id.action_done:
                done();
                break;
        }

        return false;
    }

    /**
     * Saves every choice to PBConfig first, then applies the resume choice; the from-now branch
     * reads the folder set back from PBConfig, so it sees the set just written.
     */
    private void done() {
        PBConfig.setUploadWifipref(cbIsOnlyWifi.isChecked());
        PBConfig.setUploadPhotoOnlyPref(cbIsOnlyPhoto.isChecked());
        PBConfig.setUploadChargeOnlyPref(cbIsOnlyCharge.isChecked());
        PBConfig.setBackupSourceMode(sourceTargetConfig);
        PBConfig.setBackupFolderSetExternal(externalSourceFolders);
        PBConfig.setBackupCustomFolderSetExternal(externalCustomSourceFolders);
        PBConfig.setBackupCustomDCIMChecked(customSourceDCIMChecked);

        // With no button checked (-1) no case matches and the backup records are left as they are.
        int checkedRadioButtonId = rgRecoverSetting.getCheckedRadioButtonId();
        switch (checkedRadioButtonId) {
            case R.id.rb_restore:
                // Resume keeps the existing backup records untouched.
                break;
            case R.id.rb_from_now:
                // set last backup time when complete init setting to prevent duplication of backup task
                MediaStoreSource[] MediaStoreSourceArray = new MediaStoreSource[2];
                MediaStoreSourceArray[0] = MediaStoreSource.EXTERNAL_IMAGE;
                MediaStoreSourceArray[1] = MediaStoreSource.EXTERNAL_VIDEO;
                Set<String> externalSourceFolders = PBConfig.getBackupFolderSetExternal();
                for (MediaStoreSource mediaStoreSource : MediaStoreSourceArray) {
                    for (String folder : externalSourceFolders) {
                        SyPhotoBackup.getBackupDbManager().insertCurrentFakeBackupRecord(mediaStoreSource, folder);
                    }
                }
                break;
            case R.id.rb_upload_all:
                // clear records
                BackupRecordsUtil.getInstance().clearDB();
                Set<String> backupCustomFolderSetExternal = SyPhotoBackup.getBackupSettings().getBackupCustomFolderSetExternal();
                for (String folder : backupCustomFolderSetExternal) {
                    SyPhotoBackup.getBackupDbManager().clearBackupRecord(folder);
                }
                break;
        }

        // do start
        setResult(Activity.RESULT_OK);
        PBConfig.setBackupActivatedpref(true);
        PBServiceManager.forceStartService();

        finish();
    }

    /**
     * Writes nothing to PBConfig, so every edit made on this screen is discarded.
     */
    public void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Also called when the user selects resume, which discards any unsaved folder edits and
     * reloads the stored ones.
     */
    private void initializeCurrentSourceFolders() {
        sourceTargetConfig = PBConfig.getBackupSourceMode();
        externalSourceFolders = PBConfig.getBackupFolderSetExternal();
        // With no stored folders the set stays empty until the scan result replaces it in
        // onDefaultSourceFoldersInitialized.
        if (externalSourceFolders.size() == 0) {
            initializeDefaultSourceFolders();
        }

        // for restoring customized backup source setting
        externalCustomSourceFolders = PBConfig.getBackupCustomFolderSetExternal();
        customSourceDCIMChecked = PBConfig.getBackupCustomDCIMChecked();
    }

    /**
     * The counter is raised before the task starts so the dialog appears at once; each call adds
     * one, and each result event lowers it by one.
     */
    private void initializeDefaultSourceFolders() {
        numTasks++;
        updateProgressDialog();
        new InitializeDefaultSourceFoldersTask().execute(sourceTargetConfig);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDefaultSourceFoldersInitialized(InitializeDefaultSourceFoldersTaskFinishedEvent event) {
        // A null set comes from a SecurityException caught in the scan task; the screen is then
        // closed.
        if (event.externalSourceFolders == null) {
            finish();
        }
        externalSourceFolders = event.externalSourceFolders;

        --numTasks;
        updateProgressDialog();
    }

    private void setConfigText() {
        // Also refreshes the duplicate-rule text, so callers that change only that rule reuse this
        // method.
        tvDuplicateFile.setText(PBConfig.getDuplicateRuleText(this));
        // 3: custom backup folders
        if (sourceTargetConfig == 3) {
            // Names are sorted case-insensitively and DCIM is put in front after sorting, so names
            // b, A, c with DCIM checked show as "DCIM, A, b, c"; an empty set with DCIM unchecked
            // shows empty text.
            List<String> folderNames = new ArrayList<>();
            for (String folder : externalCustomSourceFolders) {
                folderNames.add(PBUtils.getFolderNameOfFolderPath(folder));
            }
            Collections.sort(folderNames, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareToIgnoreCase(rhs);
                }
            });

            if (customSourceDCIMChecked) {
                folderNames.add(0, "DCIM");
            }

            StringBuilder folders = new StringBuilder();
            if (folderNames.size() > 0) {
                folders.append(folderNames.get(0));
                for (int i = 1; i < folderNames.size(); ++i) {
                    folders.append(", ").append(folderNames.get(i));
                }
            }
            configText.setText(folders);
        } else {
            // Other modes show the fixed label PBConfig gives for the mode number.
            configText.setText(PBConfig.mapBackupConfigIntToString(sourceTargetConfig));
        }
    }

    private void setupViews() {
        // Selecting resume reloads the stored folders and locks the folder chooser; the other two
        // choices unlock it so the source can be changed.
        rgRecoverSetting.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_restore:
                        initializeCurrentSourceFolders();
                        setConfigText();
                        changeFolderLayout.setEnabled(false);
                        break;

                    case R.id.rb_from_now:
                    case R.id.rb_upload_all:
                        changeFolderLayout.setEnabled(true);
                        break;
                }
            }
        });
        // The radio group starts with nothing checked; onUploadStat later checks a default, which
        // fires this listener.
        updateContent();
    }

    private void updateContent() {
        setConfigText();
        cbIsOnlyWifi.setChecked(PBConfig.getUploadWifipref());
        cbIsOnlyPhoto.setChecked(PBConfig.getUploadPhotoOnlyPref());
        cbIsOnlyCharge.setChecked(PBConfig.getUploadChargeOnlyPref());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result changes state; a cancelled chooser keeps the previous mode and
        // folders.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CUSTOMIZE_BACKUP_FOLDERS:
                    // The chooser returns the folders as one string; the DCIM flag defaults to
                    // true when the extra is absent.
                    sourceTargetConfig = 3;
                    externalCustomSourceFolders = PBConfig.StringToSet(data.getStringExtra("updated_external"));
                    customSourceDCIMChecked = data.getBooleanExtra("updated_dcim", true);

                    // The full set is rebuilt in place: custom folders first, then the DCIM
                    // category when checked.
                    externalSourceFolders.clear();
                    externalSourceFolders.addAll(externalCustomSourceFolders);

                    // The first category is the one the DCIM option adds, the same one the default
                    // scan always includes.
                    List<Set<String>> categorizedFolders = com.zalvono.syphotobackup.util.PBUtils.categorizeAllFolders(this);

                    if (customSourceDCIMChecked) {
                        externalSourceFolders.addAll(categorizedFolders.get(0));
                    }
                    setConfigText();
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /////////////// view element handling ///////////////

    @OnClick(R.id.upload_only_wifi)
    public void onCLickUploadOnlyWifi() {
        // The whole row is clickable, so a tap toggles the checkbox; the value is saved only in
        // done().
        cbIsOnlyWifi.toggle();
    }

    @OnClick(R.id.upload_only_photo)
    public void onCLickUploadOnlyPhoto() {
        cbIsOnlyPhoto.toggle();
    }

    @OnClick(R.id.upload_only_charge)
    public void onCLickUploadOnlyCharge() {
        cbIsOnlyCharge.toggle();
    }

    @OnClick(R.id.backup_with_duplicate_file_layout)
    public void onClickDuplicateRule() {
        final String[] items = PBConfig.getUploadWithDuplicateStrings(this);
        final String[] itemsKeys = PBConfig.getUploadWithDuplicateKeys();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.upload_with_duplicate_file);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped index selects from the keys array, which must stay in the same order
                // as the label array.
                PBConfig.setUploadWithDuplicate(itemsKeys[which]);
                setConfigText();
            }
        });
        builder.create().show();
    }

    @OnClick(R.id.choose_folder_layout)
    public void onClickChangeSrc() {
        changeSrc();
    }

    /**
     * Custom mode opens the chooser seeded with the current custom selection and waits for
     * onActivityResult; the other modes take effect at once and rescan default folders.
     */
    public void changeSrc() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_folder);

        final String[] items = new String[]{getString(R.string.backup_dcim),
                getString(R.string.backup_all), getString(R.string.backup_custom)};

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The mode is found by mapping the tapped label back through PBConfig, so labels
                // and that mapping must agree.
                int newConfig = PBConfig.mapBackupConfigStringToInt(items[which]);
                // 3: custom backup folders, chosen in a separate screen
                if (newConfig == 3) {
                    Intent intent = new Intent(PBInitializeActivity.this, PBChooseSourceActivity.class);
                    intent.putExtra("initial_dcim", customSourceDCIMChecked);
                    intent.putExtra("initial_external", PBConfig.SetToString(externalCustomSourceFolders));
                    startActivityForResult(intent, REQUEST_CUSTOMIZE_BACKUP_FOLDERS);
                } else {
                    // The text is set before the scan because the label depends only on the mode,
                    // not on the scanned folders.
                    sourceTargetConfig = newConfig;
                    setConfigText();
                    initializeDefaultSourceFolders();
                }
            }
        });
        builder.create().show();
    }

    /////////////// get Upload stat ///////////////
    private static class GetUploadStatTask implements Runnable {
        @Override
        public void run() {
            int photoNums = 0;
            int videoNums = 0;

            Set<String> backupFolders = SyPhotoBackup.getBackupSettings().getBackupFolderSetExternal();
            for (String folder : backupFolders) {
                // Each media count stops growing once it exceeds 50: folders returning 30, 30, 30
                // give 30, then 60, then the third is skipped, leaving 60.
                if (photoNums <= 50) {
                    photoNums += PBTaskManager.getUploadJobPreviewSize(folder, MediaStoreSource.EXTERNAL_IMAGE);
                }

                if (videoNums <= 50) {
                    videoNums += PBTaskManager.getUploadJobPreviewSize(folder, MediaStoreSource.EXTERNAL_VIDEO);
                }
            }

            Pair<Integer, Integer> sizePair = new Pair<>(photoNums, videoNums);

            // Posted from the io thread; the subscriber's MAIN thread mode moves handling onto the
            // UI thread.
            EventBus.getDefault().post(new GetUploadStatTaskFinishedEvent(sizePair, false));
        }
    }

    /**
     * The counter is raised before subscribing, and the disposable is kept so onStop can cancel
     * the job.
     */
    private void getUploadStat() {
        numTasks++;
        updateProgressDialog();

        getResumeStatDisposable = Completable.fromRunnable(new GetUploadStatTask())
                .subscribeOn(SchedulerProvider.io())
                .subscribe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadStat(GetUploadStatTaskFinishedEvent event) {
        Pair<Integer, Integer> sizePair = event.sizePair;
        // The last upload time is formatted with the device's default date and time style.
        long timeStamp = PBUtils.getLastUploadTime();

        Date d = new Date(timeStamp);
        String time = DateFormat.getDateTimeInstance().format(d);

        int photoNums = sizePair.first;
        int videoNums = sizePair.second;

        // Resume is offered only when a previous upload time exists and at least one count is
        // non-zero; otherwise it is hidden and from-now becomes the default.
        if (timeStamp > 0 && (photoNums != 0 || videoNums != 0)) {
            String timeStr = getString(R.string.str_photo_backup_restore_info_time).replace("{0}", time);
            String infoStr = timeStr;
            // A count of -1 means only the time line is shown, without file counts.
            if (photoNums != -1 && videoNums != -1) {
                // Counts of 50 or more show as "50+", so 63 photos and 7 videos read "50+" and
                // "7".
                if (photoNums >= 50) {
                    photoNums = 50;
                }
                String lastPhoto = String.valueOf(photoNums);
                if (photoNums == 50) {
                    lastPhoto = "50+";
                }


                if (videoNums >= 50) {
                    videoNums = 50;
                }
                String lastVideo = String.valueOf(videoNums);

                if (videoNums == 50) {
                    lastVideo = "50+";
                }
                String fileStr = getString(R.string.str_photo_backup_restore_info_file).replace("{0}", lastPhoto)
                        .replace("{1}", lastVideo);
                infoStr = timeStr + "\n" + fileStr;
            }
            rbRestore.setVisibility(View.VISIBLE);
            tvLastUploadStat.setVisibility(View.VISIBLE);
            if (rgRecoverSetting.getCheckedRadioButtonId() == -1) {
                // Checking resume fires the group listener, which reloads the stored folders and
                // refreshes the source text.
                rbRestore.setChecked(true);
            }
            tvLastUploadStat.setText(infoStr);
        } else {
            rbRestore.setVisibility(View.GONE);
            tvLastUploadStat.setVisibility(View.GONE);
            if (rgRecoverSetting.getCheckedRadioButtonId() == -1) {
                rbFromNow.setChecked(true);
            }
        }

        --numTasks;
        updateProgressDialog();
    }

    /**
     * Scans media folders off the main thread and returns the default folder set for the given
     * mode, or null on a SecurityException.
     */
    private static class InitializeDefaultSourceFoldersTask extends AsyncTask<Integer, Void, Set<String>> {

        @Override
        protected Set<String> doInBackground(Integer... params) {
            try {
                List<Set<String>> categorizedFolders = com.zalvono.syphotobackup.util.PBUtils.categorizeAllFolders(App.getContext());
                Set<String> externalFolders = new HashSet<>(categorizedFolders.get(0));

                // 2: back up all folders
                if (params[0] == 2) {
                    externalFolders.addAll(categorizedFolders.get(1));
                }
                return externalFolders;
            } catch (SecurityException e) {
                SynoLog.e(LOG_TAG, "error", e);
            }

            return null;
        }


        @Override
        protected void onPostExecute(Set<String> result) {
            // onPostExecute runs on the main thread, so the event is posted from there.
            EventBus.getDefault().post(new InitializeDefaultSourceFoldersTaskFinishedEvent(result));
        }
    }
}
