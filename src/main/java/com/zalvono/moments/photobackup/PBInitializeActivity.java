/*
 * Builds the photo-backup settings screen: it loads the current source mode and folder sets from
 * PBConfig, edits them only in fields while the user works, and writes them back together in
 * done(). Two background AsyncTasks (default-folder discovery and the upload-stat count) report
 * back through EventBus events, which the @Subscribe handlers apply on the main thread. numTasks
 * counts tasks still running and keeps a non-cancelable progress dialog up until it reaches zero.
 * The recovery radio group picks how done() treats existing backup records, and the source dialog
 * can open PBChooseSourceActivity for a custom folder list.
 */
package com.zalvono.moments.photobackup;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.moments.R;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.PermissionUtil;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.view.ToolbarActivity;
import com.zalvono.moments.viewmodel.event.GetUploadStatTaskFinishedEvent;
import com.zalvono.moments.viewmodel.event.InitializeDefaultSourceFoldersTaskFinishedEvent;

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
    /**
     * One dialog, created lazily and reused by every task that updateProgressDialog tracks.
     */
    private ProgressDialog progressDialog;
    private static final String LOG_TAG = PBInitializeActivity.class.getSimpleName();
    /**
     * Request code that onActivityResult matches to take the custom folder list back from
     * PBChooseSourceActivity.
     */
    private static final int REQUEST_CUSTOMIZE_BACKUP_FOLDERS = 1;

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
     * Count of background tasks still running; it is incremented before each execute() and
     * decremented in the matching event handler.
     */
    private int numTasks = 0;

    /**
     * Backup source mode as PBConfig stores it; 3 is the custom-folder mode and 2 also pulls in
     * non-DCIM folders during default discovery.
     */
    private int sourceTargetConfig;

    /**
     * Folder paths that done() saves as the backup source; for custom mode it is custom folders
     * plus, optionally, the DCIM folders.
     */
    private Set<String> externalSourceFolders;

    private Set<String> externalCustomSourceFolders;

    /**
     * Whether DCIM folders join the custom selection; it is sent to and read back from
     * PBChooseSourceActivity.
     */
    private boolean customSourceDCIMChecked;

    /**
     * Views must be bound before anything touches them. Tasks started here post their results from
     * onPostExecute, which runs on the main thread after onCreate returns, so registering near the
     * end still happens before any event arrives.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_backup_init);
        ButterKnife.bind(this);
        initializeCurrentSourceFolders();
        setToolBar(R.id.toolbar);
        setTitle(R.string.str_backup_settings);
        setDisplayHomeAsUpEnabled(true);
        setupViews();
        EventBusHelper.register(this);
        getUploadStat();
    }

    @Override protected void onStart() {
        // Registration lasts from onCreate to onDestroy, so a task result that arrives while the
        // activity is stopped is still applied and its numTasks count is decremented.
        super.onStart();
    }

    @Override protected void onResume() {
        super.onResume();
        // Checked on every resume, so losing storage-write permission while away closes the
        // screen.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            finish();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Hides the dialog without changing numTasks; it comes back only when a later task start
        // or finish calls updateProgressDialog while tasks remain.
        dismissProgressDialog();
    }

    @Override protected void onDestroy() {
        // Unregister before teardown so no event is delivered to a destroyed activity.
        EventBusHelper.unregister(this);
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Example: onCreate may start two tasks (numTasks 2); the first finish leaves 1 and the dialog
     * stays up, the second gives 0 and it is dismissed. Message and cancelability are set only
     * when not already showing.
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
        getMenuInflater().inflate(R.menu.menu_pb_init, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_done:
                done();
                break;
            case android.R.id.home:
                cancel();
                break;
            default:
                break;
        }

        // Both handled items finish the activity; the method returns false in every case.
        return false;
    }

    /**
     * Persists every field to PBConfig first, so the from-now branch below reads back the folder
     * set saved here. Then it applies the recovery choice, marks backup active, schedules the
     * monitor job on Android N and later, and enqueues the backup job.
     */
    private void done() {
        PBConfig.setUploadWifipref(cbIsOnlyWifi.isChecked());

        PBConfig.setUploadPhotoOnlyPref(cbIsOnlyPhoto.isChecked());

        PBConfig.setUploadChargeOnlyPref(cbIsOnlyCharge.isChecked());

        PBConfig.setBackupSourceMode(sourceTargetConfig);

        PBConfig.setBackupFolderSetExternal(externalSourceFolders);

        PBConfig.setBackupCustomFolderSetExternal(externalCustomSourceFolders);

        PBConfig.setBackupCustomDCIMChecked(customSourceDCIMChecked);

        // rb_restore has no case, so choosing it leaves existing records and restore tasks
        // untouched.
        switch (rgRecoverSetting.getCheckedRadioButtonId()) {
            case R.id.rb_upload_all:
                // clear DB records
                BackupRecordsUtil.getInstance().clearDB();
                // clear restore tasks
                PBTaskManager.getInstance(this).clear();
                break;

            case R.id.rb_from_now:
                // Seconds come from integer division of milliseconds; for example 12345 ms gives
                // 12 s.
                long now = System.currentTimeMillis();
                long nowInSeconds = now / 1000;
                // Adds one record per folder per media source, keyed as folder plus "/" plus the
                // enum name (for example "/x/EXTERNAL_IMAGE"), with a fixed md5 string. Three
                // folders give six entries.
                PBUtils.MediaStoreSource[] mediaStoreSources =
                        new PBUtils.MediaStoreSource[]{PBUtils.MediaStoreSource.EXTERNAL_IMAGE, PBUtils.MediaStoreSource.EXTERNAL_VIDEO};
                Set<String> externalFolders = PBConfig.getBackupFolderSetExternal();
                for (PBUtils.MediaStoreSource source : mediaStoreSources) {
                    for (String folder : externalFolders) {
                        BackupRecordsUtil.getInstance()
                                         .addEntry(folder + "/" + source.name(), nowInSeconds,
                                                 now, nowInSeconds, "FAKE_MD5", PBUtils.MediaStoreSourceToInt(source),
                                                 false);
                    }
                }
                break;
        }
        setResult(RESULT_OK);
        PBConfig.setBackupActivatedpref(true);
        // Conditionally register monitor job service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Scheduled only when not already scheduled, so repeated confirmations do not add
            // duplicate jobs.
            if (!PBMonitorJobService.isScheduled(getApplicationContext())) {
                PBMonitorJobService.scheduleJob(getApplicationContext());
            }
        }
        // Enqueue backup job
        PBJobService.enqueueWork(PBInitializeActivity.this,
                PBJobService.getStartIntent(PBInitializeActivity.this, null));

        finish();
    }

    /**
     * Field-held edits are dropped because only done() writes them. The duplicate rule, which
     * onClickDuplicateRule saves at once, stays saved.
     */
    public void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Reads mode and folder sets from PBConfig. If the saved external set is empty, discovery runs
     * asynchronously and the empty set stays in place until onDefaultSourceFoldersInitialized
     * replaces it.
     */
    private void initializeCurrentSourceFolders() {
        sourceTargetConfig = PBConfig.getBackupSourceMode();
        externalSourceFolders = PBConfig.getBackupFolderSetExternal();
        if (externalSourceFolders.size() == 0) {
            initializeDefaultSourceFolders();
        }
        externalCustomSourceFolders = PBConfig.getBackupCustomFolderSetExternal();
        customSourceDCIMChecked = PBConfig.getBackupCustomDCIMChecked();
    }

    private void initializeDefaultSourceFolders() {
        // Counted before execute() so the dialog is up while discovery runs.
        numTasks++;
        updateProgressDialog();
        new InitializeDefaultSourceFoldersTask()
                .execute(sourceTargetConfig);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDefaultSourceFoldersInitialized(InitializeDefaultSourceFoldersTaskFinishedEvent event) {
        // A null set means discovery hit a SecurityException.
        if (event.externalSourceFolders == null) {
            finish();
        }
        externalSourceFolders = event.externalSourceFolders;
        numTasks--;
        updateProgressDialog();
    }

    /**
     * In custom mode, lists folder names sorted case-insensitively with DCIM placed first. For
     * example, names "Zoo" and "apple" with DCIM checked give "DCIM, apple, Zoo"; no names give
     * empty text. Other modes show the label PBConfig maps the mode to.
     */
    private void setConfigText() {
        tvDuplicateFile.setText(PBConfig.getDuplicateRuleText(this));
        if (sourceTargetConfig == 3) {
            // sort select folders with alphabet order
            List<String> selectedFolders = new ArrayList<>();
            for (String folder : externalCustomSourceFolders) {
                selectedFolders.add(PBUtils.getFolderNameOfFolderPath(folder));
            }
            Collections.sort(selectedFolders, new Comparator<String>() {
                @Override public int compare(String lhs, String rhs) {
                    return lhs.compareToIgnoreCase(rhs);
                }
            });
            if (customSourceDCIMChecked) {
                // add DCIM as the first folder
                selectedFolders.add(0, "DCIM");
            }
            StringBuilder sb = new StringBuilder();
            if (selectedFolders.size() > 0) {
                sb.append(selectedFolders.get(0));
                for (int i = 1; i < selectedFolders.size(); i++) {
                    sb.append(", ");
                    sb.append(selectedFolders.get(i));
                }
            }
            configText.setText(sb);
        } else {
            configText.setText(PBConfig.mapBackupConfigIntToString(sourceTargetConfig));
        }
    }

    private void setupViews() {
        // Choosing restore reloads folders from PBConfig, dropping in-memory edits, and locks
        // folder selection. The other two choices unlock it.
        rgRecoverSetting.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_restore:
                        // reload source folders from config
                        initializeCurrentSourceFolders();
                        setConfigText();
                        // change backup folder should be disabled
                        changeFolderLayout.setEnabled(false);
                        break;
                    case R.id.rb_from_now:
                        changeFolderLayout.setEnabled(true);
                        break;
                    case R.id.rb_upload_all:
                        changeFolderLayout.setEnabled(true);
                        break;
                    default:
                        break;
                }
            }
        });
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
        // Only a confirmed result applies, so backing out of the chooser keeps the previous
        // folders and mode.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CUSTOMIZE_BACKUP_FOLDERS:
                    sourceTargetConfig = 3;
                    // get external field
                    externalCustomSourceFolders =
                            PBConfig.StringToSet(data.getStringExtra("updated_external"));
                    // DCIM defaults to included when the extra is absent.
                    customSourceDCIMChecked = data.getBooleanExtra("updated_dcim", true);

                    // generate external source folders
                    externalSourceFolders.clear();
                    externalSourceFolders.addAll(externalCustomSourceFolders);
                    List<Set<String>> folders = PBUtils.categorizeAllFolders();
                    if (customSourceDCIMChecked) {
                        externalSourceFolders.addAll(folders.get(PBUtils.DCIM_EXTERNAL));
                    }

                    setConfigText();
                    break;
            }
        }
    }

    /**
     * Each row toggles its checkbox; the value is saved only by done().
     */
    @OnClick(R.id.upload_only_wifi)
    public void onCLickUploadOnlyWifi() {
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

    /**
     * Choosing an entry saves the matching key at once, by position in a keys array read alongside
     * the label array, then refreshes the duplicate-rule text.
     */
    @OnClick(R.id.backup_with_duplicate_file_layout)
    public void onClickDuplicateRule() {
        final AlertDialog.Builder dialogbBuilder = new AlertDialog.Builder(this);
        dialogbBuilder.setTitle(R.string.upload_with_duplicate_file);
        final String[] uploadWithDuplicateStrings = PBConfig.getUploadWithDuplicateStrings(this);
        final String[] itemsKeys = PBConfig.getUploadWithDuplicateKeys();

        dialogbBuilder.setItems(uploadWithDuplicateStrings, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                PBConfig.setUploadWithDuplicate(itemsKeys[which]);
                setConfigText();
            }
        });

        AlertDialog dialog = dialogbBuilder.create();
        dialog.show();
    }

    @OnClick(R.id.choose_folder_layout)
    public void onClickChangeSrc() {
        changeSrc();
    }

    /**
     * The mode comes from mapping the chosen label. Custom mode opens the chooser seeded with the
     * current custom state. Any other mode is set right away, its text refreshed, and default
     * folders recomputed in the background.
     */
    public void changeSrc() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.choose_folder);
        String[] items = {getString(R.string.backup_dcim), getString(R.string.backup_all),
                getString(R.string.backup_custom)};

        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                int selectedSrc = PBConfig.mapBackupConfigStringToInt(items[which]);

                if (selectedSrc == 3) {
                    Intent customFolderIntent = new Intent(PBInitializeActivity.this, PBChooseSourceActivity.class);
                    customFolderIntent.putExtra("initial_dcim", customSourceDCIMChecked);
                    customFolderIntent.putExtra("initial_external", PBConfig.SetToString(externalCustomSourceFolders));
                    startActivityForResult(customFolderIntent, REQUEST_CUSTOMIZE_BACKUP_FOLDERS);
                } else {
                    sourceTargetConfig = selectedSrc;
                    setConfigText();
                    // get default source folders
                    initializeDefaultSourceFolders();

                }
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Counted like folder discovery, so the dialog covers the count as well.
     */
    private void getUploadStat() {
        numTasks++;
        updateProgressDialog();
        new GetUploadStatTask().execute(PBTaskManager.getInstance(this));
    }

    /**
     * Static, so the task keeps no reference to the activity; its result reaches onUploadStat only
     * through the posted event.
     */
    private static class GetUploadStatTask extends AsyncTask<PBTaskManager, Void, GetUploadStatTaskFinishedEvent> {
        @Override protected GetUploadStatTaskFinishedEvent doInBackground(PBTaskManager... pbTaskManagers) {
            try {
                // A SecurityException yields an event with a null pair and the flag set to true.
                Pair<Integer, Integer> sizePair = pbTaskManagers[0].previewRestoreSize();
                return new GetUploadStatTaskFinishedEvent(sizePair, false);
            } catch (SecurityException e) {
                return new GetUploadStatTaskFinishedEvent(null, true);
            }
        }

        @Override protected void onPostExecute(GetUploadStatTaskFinishedEvent event) {
            EventBus.getDefault().post(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadStat(GetUploadStatTaskFinishedEvent event) {
        // A failed count delivers a null pair, which is treated as unknown counts (-1).
        Pair<Integer, Integer> sizePair = event.sizePair;
        long lastUploadTimestamp = PBUtils.getLastUploadTime();
        Date date = new Date(lastUploadTimestamp);
        DateFormat formatter = DateFormat.getDateTimeInstance();
        String formatedDate = formatter.format(date);
        int imageCount = sizePair != null ? sizePair.first : -1;
        int videoCount = sizePair != null ? sizePair.second : -1;
        // The restore option appears when a last upload time exists and the counts are not both
        // zero. Unknown counts (-1) still show the time but omit the file line. Example: 60 images
        // and 3 videos show "50+" and "3".
        if (lastUploadTimestamp > 0 && !(imageCount == 0 && videoCount == 0)) {
            String infoString = getString(R.string.str_photo_backup_restore_info_time).replace("{0}", formatedDate);
            if (imageCount != -1 && videoCount != -1) {
                String imageCountText = imageCount >= 50 ? "50+" : String.valueOf(imageCount);
                String videoCountText = videoCount >= 50 ? "50+" : String.valueOf(videoCount);
                infoString += "\n" + getString(R.string.str_photo_backup_restore_info_file).replace("{0}", imageCountText).replace("{1}", videoCountText);
            }
            rbRestore.setVisibility(View.VISIBLE);
            tvLastUploadStat.setVisibility(View.VISIBLE);
            // Checking a button fires the group listener: restore reloads saved folders and locks
            // selection, while from-now unlocks it.
            rbRestore.setChecked(true);
            tvLastUploadStat.setText(infoString);
        } else {
            rbRestore.setVisibility(View.GONE);
            tvLastUploadStat.setVisibility(View.GONE);
            rbFromNow.setChecked(true);
        }
        numTasks--;
        updateProgressDialog();
    }

    /**
     * DCIM folders are always included and non-DCIM ones only for mode 2. It returns null on a
     * SecurityException, which the handler treats as a reason to close.
     */
    private static class InitializeDefaultSourceFoldersTask
            extends AsyncTask<Integer, Void, Set<String>> {
        @Override
        protected Set<String> doInBackground(Integer... sourceConfig) {
            try {
                List<Set<String>> folders = PBUtils.categorizeAllFolders();
                Set<String> externalSourceFolders = new HashSet<>();
                externalSourceFolders.addAll(folders.get(PBUtils.DCIM_EXTERNAL));
                if (sourceConfig[0] == 2) {
                    externalSourceFolders.addAll(folders.get(PBUtils.NON_DCIM_EXTERNAL));
                }
                return externalSourceFolders;
            } catch (SecurityException e) {
                SynoLog.e(LOG_TAG, "error", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Set<String> externalSourceFolders) {
            EventBus.getDefault().post(new InitializeDefaultSourceFoldersTaskFinishedEvent(externalSourceFolders));
        }
    }
}
