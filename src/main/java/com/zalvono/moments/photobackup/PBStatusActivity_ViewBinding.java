/*
 * Wires a PBStatusActivity to its layout: the constructor finds each required view, stores it in
 * the activity's fields, and attaches listeners that pass check-state changes and clicks to the
 * activity's handler methods. Every view that gets a listener is also kept in this object's own
 * fields so unbind can detach it later. The one-argument constructor searches the activity
 * window's decor view. unbind works once: it clears the activity's view fields and every listener,
 * and a second call throws IllegalStateException.
 */
package com.zalvono.moments.photobackup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.moments.cn.R;

public class PBStatusActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind runs; unbind uses null here as its sign that the bindings were already
   * cleared.
   */
  private PBStatusActivity target;

  /**
   * The three check boxes are held as plain View references so unbind can remove their
   * checked-change listeners without another lookup.
   */
  private View cbUploadOnlyWifiView;
  private View cbUploadOnlyPhotoView;
  private View cbUploadOnlyChargeView;

  /**
   * Each clickable row or area that got a click listener, kept only so unbind can detach the
   * listener.
   */
  private View photoBackupEnableView;
  private View photoBackupDisableView;
  private View chooseFolderLayoutView;
  private View releaseSpaceLayoutView;
  private View backupStatusDescriptionView;
  private View uploadOnlyWifiView;
  private View uploadOnlyPhotoView;
  private View uploadOnlyChargeView;
  private View backupWithDuplicateFileLayoutView;

  @UiThread
  public PBStatusActivity_ViewBinding(PBStatusActivity target) {
    // Searches the whole window content, so the layout must already be set on the activity;
    // otherwise each required lookup below throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PBStatusActivity_ViewBinding(final PBStatusActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is not under source, and the quoted description names
    // the field in the error message; the AsType variant also fails if the view is not of the
    // given class.
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mActivatedView = Utils.findRequiredView(source, com.zalvono.moments.R.id.activated_view, "field 'mActivatedView'");
    target.ivBackupImage = Utils.findRequiredViewAsType(source, com.zalvono.moments.R.id.iv_uploading_photo, "field 'ivBackupImage'", ImageView.class);
    target.ivUploadStatusIcon = Utils.findRequiredViewAsType(source, com.zalvono.moments.R.id.iv_upload_status_icon, "field 'ivUploadStatusIcon'", ImageView.class);
    target.pbFileProgress = Utils.findRequiredViewAsType(source, com.zalvono.moments.R.id.pb_file_progress, "field 'pbFileProgress'", ProgressBar.class);
    target.tvUploadStatus = Utils.findRequiredViewAsType(source, com.zalvono.moments.R.id.tv_upload_status, "field 'tvUploadStatus'", TextView.class);
    target.tvStrBackupProgress = Utils.findRequiredViewAsType(source, com.zalvono.moments.R.id.tv_progress, "field 'tvStrBackupProgress'", TextView.class);
    target.ivBackupError = Utils.findRequiredViewAsType(source, com.zalvono.moments.R.id.iv_backup_error, "field 'ivBackupError'", ImageView.class);
    target.tvSrcText = Utils.findRequiredViewAsType(source, com.zalvono.moments.R.id.src_config, "field 'tvSrcText'", TextView.class);

    // The check box is looked up once as a View, cast to CheckBox for the activity field, and the
    // same instance is kept here for unbind; the description names both the field and the handler
    // so a missing id reports both.
    View cbUploadOnlyWifiView =
        Utils.findRequiredView(source, com.zalvono.moments.R.id.cb_upload_only_wifi, "field 'cbIsOnlyWifi' and method 'onCheckedChangedUploadOnlyWifi'");
    target.cbIsOnlyWifi = Utils.castView(cbUploadOnlyWifiView, com.zalvono.moments.R.id.cb_upload_only_wifi, "field 'cbIsOnlyWifi'", CheckBox.class);
    this.cbUploadOnlyWifiView = cbUploadOnlyWifiView;
    ((CompoundButton) cbUploadOnlyWifiView).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            target.onCheckedChangedUploadOnlyWifi(isChecked);
          }
        });

    View cbUploadOnlyPhotoView =
        Utils.findRequiredView(source, com.zalvono.moments.R.id.cb_upload_only_photo, "field 'cbIsOnlyPhoto' and method 'onCheckedChangedUploadOnlyPhoto'");
    target.cbIsOnlyPhoto = Utils.castView(cbUploadOnlyPhotoView, com.zalvono.moments.R.id.cb_upload_only_photo, "field 'cbIsOnlyPhoto'", CheckBox.class);
    this.cbUploadOnlyPhotoView = cbUploadOnlyPhotoView;
    ((CompoundButton) cbUploadOnlyPhotoView).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            target.onCheckedChangedUploadOnlyPhoto(isChecked);
          }
        });

    View cbUploadOnlyChargeView =
        Utils.findRequiredView(source, com.zalvono.moments.R.id.cb_upload_only_charge, "field 'cbIsOnlyCharge' and method 'onCheckedChangedUploadOnlyCharge'");
    target.cbIsOnlyCharge = Utils.castView(cbUploadOnlyChargeView, com.zalvono.moments.R.id.cb_upload_only_charge, "field 'cbIsOnlyCharge'", CheckBox.class);
    this.cbUploadOnlyChargeView = cbUploadOnlyChargeView;
    ((CompoundButton) cbUploadOnlyChargeView).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            target.onCheckedChangedUploadOnlyCharge(isChecked);
          }
        });
    // This text view is bound as a field only; clicks on the surrounding duplicate-file row are
    // bound separately below.
    target.tvDuplicateFile = Utils.findRequiredViewAsType(source, com.zalvono.moments.R.id.tv_upload_with_duplicate_file, "field 'tvDuplicateFile'", TextView.class);
    // One local variable is reused for every clickable view, and each is copied into its own field
    // before its listener is attached so unbind can find it.
    View view = Utils.findRequiredView(source, com.zalvono.moments.R.id.photo_backup_enable, "method 'onClickEnablePhotoBackup'");
    photoBackupEnableView = view;
    // Butter Knife's debouncing listener drops further clicks on any view that uses it until the
    // main thread re-enables clicks, so a fast double tap reaches onClickEnablePhotoBackup once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEnablePhotoBackup();
      }
    });
    view = Utils.findRequiredView(source, com.zalvono.moments.R.id.photo_backup_disable, "method 'onClickDisablePhotoBackup'");
    photoBackupDisableView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDisablePhotoBackup();
      }
    });
    view = Utils.findRequiredView(source, com.zalvono.moments.R.id.choose_folder_layout, "method 'onClickChangeSrc'");
    chooseFolderLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickChangeSrc();
      }
    });
    view = Utils.findRequiredView(source, com.zalvono.moments.R.id.release_space_layout, "method 'onClickReleaseSpace'");
    releaseSpaceLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickReleaseSpace();
      }
    });
    view = Utils.findRequiredView(source, com.zalvono.moments.R.id.backup_status_description, "method 'onStatDescAreaClicked'");
    backupStatusDescriptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStatDescAreaClicked();
      }
    });
    // The upload-only-wifi row has its own click handler, separate from the checked-change
    // listener on the wifi check box bound above.
    view = Utils.findRequiredView(source, com.zalvono.moments.R.id.upload_only_wifi, "method 'onCLickUploadOnlyWifi'");
    uploadOnlyWifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCLickUploadOnlyWifi();
      }
    });
    view = Utils.findRequiredView(source, com.zalvono.moments.R.id.upload_only_photo, "method 'onCLickUploadOnlyPhoto'");
    uploadOnlyPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCLickUploadOnlyPhoto();
      }
    });
    view = Utils.findRequiredView(source, com.zalvono.moments.R.id.upload_only_charge, "method 'onCLickUploadOnlyCharge'");
    uploadOnlyChargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCLickUploadOnlyCharge();
      }
    });
    view = Utils.findRequiredView(source, com.zalvono.moments.R.id.backup_with_duplicate_file_layout, "method 'onClickDuplicateRule'");
    backupWithDuplicateFileLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDuplicateRule();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is nulled, so the rest of the method can
    // still clear the activity's fields.
    PBStatusActivity target = this.target;
    // Calling unbind a second time lands here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the activity's view fields are null, so activity code that touches
    // them after unbind gets a NullPointerException.
    target.mEmptyView = null;
    target.mActivatedView = null;
    target.ivBackupImage = null;
    target.ivUploadStatusIcon = null;
    target.pbFileProgress = null;
    target.tvUploadStatus = null;
    target.tvStrBackupProgress = null;
    target.ivBackupError = null;
    target.tvSrcText = null;
    target.cbIsOnlyWifi = null;
    target.cbIsOnlyPhoto = null;
    target.cbIsOnlyCharge = null;
    target.tvDuplicateFile = null;

    ((CompoundButton) cbUploadOnlyWifiView).setOnCheckedChangeListener(null);
    cbUploadOnlyWifiView = null;
    ((CompoundButton) cbUploadOnlyPhotoView).setOnCheckedChangeListener(null);
    cbUploadOnlyPhotoView = null;
    ((CompoundButton) cbUploadOnlyChargeView).setOnCheckedChangeListener(null);
    cbUploadOnlyChargeView = null;

    // The click listeners capture the activity in the same way, so each is detached before its
    // view reference is dropped.
    photoBackupEnableView.setOnClickListener(null);
    photoBackupEnableView = null;
    photoBackupDisableView.setOnClickListener(null);
    photoBackupDisableView = null;
    chooseFolderLayoutView.setOnClickListener(null);
    chooseFolderLayoutView = null;
    releaseSpaceLayoutView.setOnClickListener(null);
    releaseSpaceLayoutView = null;
    backupStatusDescriptionView.setOnClickListener(null);
    backupStatusDescriptionView = null;
    uploadOnlyWifiView.setOnClickListener(null);
    uploadOnlyWifiView = null;
    uploadOnlyPhotoView.setOnClickListener(null);
    uploadOnlyPhotoView = null;
    uploadOnlyChargeView.setOnClickListener(null);
    uploadOnlyChargeView = null;
    backupWithDuplicateFileLayoutView.setOnClickListener(null);
    backupWithDuplicateFileLayoutView = null;
  }
}
