/*
 * Runs the first-time photo-backup wizard. Tapping enable requests read-storage permission, and
 * only when every permission is granted does done() save the Wi-Fi and source-mode settings and
 * act on the chosen radio option. "From now" shows a blocking dialog and stores the DCIM folders
 * as backup folders in the background. A bus event then triggers backupFromNow, which records the
 * current media as already backed up. "Upload all" clears the backup records instead. Both paths
 * end in finishWizardAndStartBackup; "later" opens the main screen without enabling anything.
 */
package com.zalvono.moments.photobackup.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.moments.App;
import com.zalvono.moments.R;
import com.zalvono.moments.photobackup.BackupRecordsUtil;
import com.zalvono.moments.photobackup.PBConfig;
import com.zalvono.moments.util.DialogHelper;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.PermissionUtil;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.view.MainActivity;
import com.zalvono.moments.view.ToolbarActivity;
import com.zalvono.moments.viewmodel.event.InitializeDefaultSourceFoldersTaskFinishedFromFirstEvent;
import com.zalvono.syphotobackup.core.PBServiceManager;
import com.zalvono.syphotobackup.core.SyPhotoBackup;
import com.zalvono.syphotobackup.item.MediaStoreSource;
import com.zalvono.syphotobackup.util.PBUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PBFirstInitializeActivity extends ToolbarActivity {
  private static final String LOG_TAG = PBFirstInitializeActivity.class.getSimpleName();

  @BindView(R.id.rb_from_now)
  RadioButton rbFromNow;
  @BindView(R.id.rb_upload_all)
  RadioButton rbUploadAll;
  @BindView(R.id.rg_recover_settings)
  RadioGroup rgRecoverSetting;
  @BindView(R.id.cb_upload_only_wifi)
  CheckBox cbIsOnlyWifi;
  /**
   * This value is written unchanged as the backup source mode in done().
   */
  private int sourceTargetConfig = 1;
  private ProgressDialog progressDialog;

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
    // The null check is needed because the dialog is created only when the "from now" path runs.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    EventBusHelper.unregister(this);
  }

  // 全部上传: 清空 database
  // 仅从现在开始: 抓当前所有照片存入 database
  private void initializeDefaultSourceFolders() {
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getString(R.string.loading));
    progressDialog.setCancelable(false);
    // The dialog cannot be cancelled and stays up until the finished event handler dismisses it.
    progressDialog.show();

    new InitializeDefaultSourceFoldersTask().execute();
  }

  private static class InitializeDefaultSourceFoldersTask
      extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... unused) {
      try {
        // get folders
        List<Set<String>> categorizedFolders = PBUtils.categorizeAllFolders(App.getContext());

        // DCIM
        Set<String> setDCIM = categorizedFolders.get(0);

        // A copy of the DCIM folders becomes the external backup folder set.
        Set<String> setAll = new HashSet<>();
        setAll.addAll(setDCIM);
        PBConfig.setBackupFolderSetExternal(setAll);

      } catch (SecurityException e) {
        SynoLog.e(LOG_TAG, "error", e);
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
      // This is a plain post, not a sticky one, so only an activity that is registered at that
      // moment receives it.
      EventBus.getDefault().post(new InitializeDefaultSourceFoldersTaskFinishedFromFirstEvent());
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onInitializeDefaultSourceFoldersTaskFinished(InitializeDefaultSourceFoldersTaskFinishedFromFirstEvent event) {
    // Runs on the main thread after the folder set has been stored, because backupFromNow reads it
    // from PBConfig.
    backupFromNow();
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  private void done() {
    PBConfig.setUploadWifipref(cbIsOnlyWifi.isChecked());
    PBConfig.setBackupSourceMode(sourceTargetConfig);

    // When neither option is checked, the getter returns -1 and only the two settings above are
    // saved.
    int checkedId = rgRecoverSetting.getCheckedRadioButtonId();
    switch (checkedId) {
      case R.id.rb_from_now:
        initializeDefaultSourceFolders();
        break;
      case R.id.rb_upload_all:
        backupAll();
        break;
    }
  }

  private void finishWizardAndStartBackup() {
    setResult(RESULT_OK);
    // The activation flag is set before the service is forced to start.
    PBConfig.setBackupActivatedpref(true);
    SnackbarHelper.showSticky(getString(R.string.photo_backup_enabled));
    PBServiceManager.forceStartService();
    Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent);
    finish();
  }

  private void backupAll() {
    BackupRecordsUtil.getInstance().clearDB();
    // clear the records of every custom external folder
    for (String path : SyPhotoBackup.getBackupSettings().getBackupCustomFolderSetExternal()) {
      SyPhotoBackup.getBackupDbManager().clearBackupRecord(path);
    }

    finishWizardAndStartBackup();
  }

  private void backupFromNow() {
    // Write all old items into database to prevent them being backed up
    MediaStoreSource[] source = {MediaStoreSource.EXTERNAL_IMAGE, MediaStoreSource.EXTERNAL_VIDEO};

    Set<String> backupExternalFolderSet = PBConfig.getBackupFolderSetExternal();

    for (MediaStoreSource mediaStoreSource : source) {
      for (String path : backupExternalFolderSet) {
        SyPhotoBackup.getBackupDbManager().insertCurrentFakeBackupRecord(mediaStoreSource, path);
      }
    }

    finishWizardAndStartBackup();
  }

  private void checkPermission() {
    String[] permissions = PermissionUtil.getReadExternalStoragePermissions();
    // Request code 0 is not checked in onRequestPermissionsResult.
    PermissionUtil.requestPermission(this, permissions, 0);
  }

  private void setupViews() {
    // Sets a fixed status-bar color for this screen.
    getWindow().setStatusBarColor(Color.parseColor("#5b67d5"));
    updateContent();
  }

  private void updateContent() {
    cbIsOnlyWifi.setChecked(PBConfig.getUploadWifipref());
  }

  @OnClick(R.id.upload_only_wifi)
  public void onClickUploadOnlyWifi() {
    // Tapping the row toggles the box; its state is read only in done().
    cbIsOnlyWifi.toggle();
  }

  @OnClick(R.id.photo_backup_later_layout)
  public void onClickLater() {
    // Leaves without saving settings or enabling backup.
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }

  @OnClick(R.id.enable_photo_backup_layout)
  public void onClickEnable() {
    checkPermission();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The wizard continues only when every requested permission was granted; otherwise the
    // no-permission dialog is shown.
    if (PermissionUtil.areAllGranted(grantResults)) {
      done();
    } else {
      DialogHelper.showNoPermissionDialog(this, 0);
    }
  }
}
