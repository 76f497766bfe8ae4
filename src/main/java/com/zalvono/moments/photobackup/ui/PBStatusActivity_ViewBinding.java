package com.zalvono.moments.photobackup.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.moments.cn.R;

/**
 * Binds the status screen's views and listeners onto PBStatusActivity fields. Each
 * listener-bearing view is also kept here so unbind() can detach it. A layout without one of these
 * ids makes construction throw.
 */
public class PBStatusActivity_ViewBinding implements Unbinder {
  private PBStatusActivity target;
  /**
   * Views that carry listeners, kept so unbind() can detach them.
   */
  private View cbUploadOnlyWifiView;
  private View cbUploadOnlyPhotoView;
  private View cbUploadOnlyChargeView;
  private View btnEnablePhotoBackupView;
  private View btnDisablePhotoBackupView;
  private View changeSrcView;
  private View releaseSpaceLayoutView;
  private View tvUploadWithDuplicateFileView;
  private View activatedViewView;
  private View llUploadOnlyWifiView;
  private View llUploadOnlyPhotoView;
  private View llUploadOnlyChargeView;

  @UiThread
  public PBStatusActivity_ViewBinding(PBStatusActivity target) {
    // Searches the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PBStatusActivity_ViewBinding(final PBStatusActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the layout lacks the id.
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    // activated_view is bound here as a field and again below as a click target; both refer to the
    // same view.
    target.mActivatedView = Utils.findRequiredView(source, R.id.activated_view, "field 'mActivatedView'");
    target.ivUploadStatusIcon = Utils.findRequiredViewAsType(source, R.id.iv_upload_status_icon, "field 'ivUploadStatusIcon'", ImageView.class);
    target.ivBackupImage = Utils.findRequiredViewAsType(source, R.id.iv_uploading_photo, "field 'ivBackupImage'", ImageView.class);
    target.ivBackupError = Utils.findRequiredViewAsType(source, R.id.iv_backup_error, "field 'ivBackupError'", ImageView.class);
    target.tvUploadStatus = Utils.findRequiredViewAsType(source, R.id.tv_upload_status, "field 'tvUploadStatus'", TextView.class);
    target.tvStrBackupProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvStrBackupProgress'", TextView.class);
    target.pbFileProgress = Utils.findRequiredViewAsType(source, R.id.pb_file_progress, "field 'pbFileProgress'", ProgressBar.class);
    target.tvSrcText = Utils.findRequiredViewAsType(source, R.id.src_config, "field 'tvSrcText'", TextView.class);
    // The same view also takes the duplicate-rule click below.
    target.tvDuplicateFile = Utils.findRequiredViewAsType(source, R.id.tv_upload_with_duplicate_file, "field 'tvDuplicateFile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cb_upload_only_wifi, "field 'cbIsOnlyWifi' and method 'onCheckedChangedUploadOnlyWifi'");
    // Throws if the view is not a CheckBox.
    target.cbIsOnlyWifi = Utils.castView(view, R.id.cb_upload_only_wifi, "field 'cbIsOnlyWifi'", CheckBox.class);
    cbUploadOnlyWifiView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Runs whenever the checked state changes, including through setChecked from code, not
        // only on taps.
        target.onCheckedChangedUploadOnlyWifi(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_upload_only_photo, "field 'cbIsOnlyPhoto' and method 'onCheckedChangedUploadOnlyPhoto'");
    target.cbIsOnlyPhoto = Utils.castView(view, R.id.cb_upload_only_photo, "field 'cbIsOnlyPhoto'", CheckBox.class);
    cbUploadOnlyPhotoView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChangedUploadOnlyPhoto(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_upload_only_charge, "field 'cbIsOnlyCharge' and method 'onCheckedChangedUploadOnlyCharge'");
    target.cbIsOnlyCharge = Utils.castView(view, R.id.cb_upload_only_charge, "field 'cbIsOnlyCharge'", CheckBox.class);
    cbUploadOnlyChargeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChangedUploadOnlyCharge(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_enable_photo_backup, "method 'onClickEnablePhotoBackup'");
    btnEnablePhotoBackupView = view;
    // A second tap before the main thread next runs is ignored, so a double tap runs the action
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEnablePhotoBackup();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_disable_photo_backup, "method 'onClickDisablePhotoBackup'");
    btnDisablePhotoBackupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDisablePhotoBackup();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_src, "method 'onClickChangeSrc'");
    changeSrcView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickChangeSrc();
      }
    });
    view = Utils.findRequiredView(source, R.id.release_space_layout, "method 'onClickReleaseSpace'");
    releaseSpaceLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReleaseSpace();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_upload_with_duplicate_file, "method 'onClickDuplicateRule'");
    tvUploadWithDuplicateFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDuplicateRule();
      }
    });
    view = Utils.findRequiredView(source, R.id.activated_view, "method 'onStatDescAreaClicked'");
    activatedViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStatDescAreaClicked();
      }
    });
    // The row and its check box call separate target methods.
    view = Utils.findRequiredView(source, R.id.ll_upload_only_wifi, "method 'onCLickUploadOnlyWifi'");
    llUploadOnlyWifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLickUploadOnlyWifi();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_upload_only_photo, "method 'onCLickUploadOnlyPhoto'");
    llUploadOnlyPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLickUploadOnlyPhoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_upload_only_charge, "method 'onCLickUploadOnlyCharge'");
    llUploadOnlyChargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLickUploadOnlyCharge();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PBStatusActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a second unbind throws.
    this.target = null;

    // The fields are nulled so the target keeps no views after unbind.
    target.mEmptyView = null;
    target.mActivatedView = null;
    target.ivUploadStatusIcon = null;
    target.ivBackupImage = null;
    target.ivBackupError = null;
    target.tvUploadStatus = null;
    target.tvStrBackupProgress = null;
    target.pbFileProgress = null;
    target.tvSrcText = null;
    target.tvDuplicateFile = null;
    target.cbIsOnlyWifi = null;
    target.cbIsOnlyPhoto = null;
    target.cbIsOnlyCharge = null;

    ((CompoundButton) cbUploadOnlyWifiView).setOnCheckedChangeListener(null);
    cbUploadOnlyWifiView = null;
    ((CompoundButton) cbUploadOnlyPhotoView).setOnCheckedChangeListener(null);
    cbUploadOnlyPhotoView = null;
    ((CompoundButton) cbUploadOnlyChargeView).setOnCheckedChangeListener(null);
    cbUploadOnlyChargeView = null;
    // The listeners reference the target; detaching them stops the views from calling it after
    // unbind.
    btnEnablePhotoBackupView.setOnClickListener(null);
    btnEnablePhotoBackupView = null;
    btnDisablePhotoBackupView.setOnClickListener(null);
    btnDisablePhotoBackupView = null;
    changeSrcView.setOnClickListener(null);
    changeSrcView = null;
    releaseSpaceLayoutView.setOnClickListener(null);
    releaseSpaceLayoutView = null;
    tvUploadWithDuplicateFileView.setOnClickListener(null);
    tvUploadWithDuplicateFileView = null;
    activatedViewView.setOnClickListener(null);
    activatedViewView = null;
    llUploadOnlyWifiView.setOnClickListener(null);
    llUploadOnlyWifiView = null;
    llUploadOnlyPhotoView.setOnClickListener(null);
    llUploadOnlyPhotoView = null;
    llUploadOnlyChargeView.setOnClickListener(null);
    llUploadOnlyChargeView = null;
  }
}
