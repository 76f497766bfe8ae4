/*
 * Wires PBFirstInitializeActivity's view fields and click handlers. The constructor looks up each
 * required view by id under a root view, assigns the views to the activity's fields, and attaches
 * debouncing listeners that forward clicks to the activity's onClick methods. unbind() reverses
 * this by nulling the fields, clearing the listeners and dropping the target.
 */
package com.zalvono.moments.photobackup.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.moments.R;

public class PBFirstInitializeActivity_ViewBinding implements Unbinder {
  private PBFirstInitializeActivity target;

  private View uploadOnlyWifiView;
  private View laterLayoutView;
  private View enableLayoutView;

  public PBFirstInitializeActivity_ViewBinding(PBFirstInitializeActivity target) {
    // With no root given, views are looked up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public PBFirstInitializeActivity_ViewBinding(final PBFirstInitializeActivity target, View source) {
    this.target = target;

    View view;
    // The descriptive text names the field or method in the error raised when a required view is
    // absent.
    target.rgRecoverSetting = Utils.findRequiredViewAsType(source, R.id.rg_recover_settings, "field 'rgRecoverSetting'", RadioGroup.class);
    target.rbFromNow = Utils.findRequiredViewAsType(source, R.id.rb_from_now, "field 'rbFromNow'", RadioButton.class);
    target.rbUploadAll = Utils.findRequiredViewAsType(source, R.id.rb_upload_all, "field 'rbUploadAll'", RadioButton.class);
    target.cbIsOnlyWifi = Utils.findRequiredViewAsType(source, R.id.cb_upload_only_wifi, "field 'cbIsOnlyWifi'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.upload_only_wifi, "method 'onClickUploadOnlyWifi'");
    uploadOnlyWifiView = view;
    // ButterKnife's debouncing listener ignores further clicks that arrive right after one it has
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUploadOnlyWifi();
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_backup_later_layout, "method 'onClickLater'");
    laterLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLater();
      }
    });
    view = Utils.findRequiredView(source, R.id.enable_photo_backup_layout, "method 'onClickEnable'");
    enableLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEnable();
      }
    });
  }

  @Override
  public void unbind() {
    PBFirstInitializeActivity target = this.target;
    // A second call throws, because the target was nulled by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rgRecoverSetting = null;
    target.rbFromNow = null;
    target.rbUploadAll = null;
    target.cbIsOnlyWifi = null;

    // Clearing the listeners stops the views from keeping references to the activity.
    uploadOnlyWifiView.setOnClickListener(null);
    uploadOnlyWifiView = null;
    laterLayoutView.setOnClickListener(null);
    laterLayoutView = null;
    enableLayoutView.setOnClickListener(null);
    enableLayoutView = null;
  }
}
