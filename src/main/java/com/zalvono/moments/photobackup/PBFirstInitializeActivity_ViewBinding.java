/*
 * Connects PBFirstInitializeActivity to its layout. The constructor looks up required views by id,
 * fills the activity's four view fields, and attaches debouncing click listeners to three layouts
 * that forward to the activity's click methods. unbind() undoes all of this and may run only once.
 */
package com.zalvono.moments.photobackup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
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

  /**
   * The three clickable views are kept so that unbind can detach their listeners.
   */
  private View view2131296931;

  private View view2131296691;

  private View view2131296466;

  @UiThread
  public PBFirstInitializeActivity_ViewBinding(PBFirstInitializeActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PBFirstInitializeActivity_ViewBinding(final PBFirstInitializeActivity target,
      View source) {
    this.target = target;

    View view;
    // The quoted text names the field or method that needs the view, for use in the lookup's error
    // message.
    target.rgRecoverSetting = Utils.findRequiredViewAsType(source, R.id.rg_recover_settings, "field 'rgRecoverSetting'", RadioGroup.class);
    target.rbFromNow = Utils.findRequiredViewAsType(source, R.id.rb_from_now, "field 'rbFromNow'", RadioButton.class);
    target.rbUploadAll = Utils.findRequiredViewAsType(source, R.id.rb_upload_all, "field 'rbUploadAll'", RadioButton.class);
    target.cbIsOnlyWifi = Utils.findRequiredViewAsType(source, R.id.cb_upload_only_wifi, "field 'cbIsOnlyWifi'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.upload_only_wifi, "method 'onClickUploadOnlyWifi'");
    view2131296931 = view;
    // The debouncing listener ignores a click that arrives too soon after the previous one, which
    // guards against double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUploadOnlyWifi();
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_backup_later_layout, "method 'onClickLater'");
    view2131296691 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLater();
      }
    });
    view = Utils.findRequiredView(source, R.id.enable_photo_backup_layout, "method 'onClickEnable'");
    view2131296466 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEnable();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PBFirstInitializeActivity target = this.target;
    // Clearing target first makes a second call throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rgRecoverSetting = null;
    target.rbFromNow = null;
    target.rbUploadAll = null;
    target.cbIsOnlyWifi = null;

    // Removing the listeners drops the anonymous classes that still reference the activity.
    view2131296931.setOnClickListener(null);
    view2131296931 = null;
    view2131296691.setOnClickListener(null);
    view2131296691 = null;
    view2131296466.setOnClickListener(null);
    view2131296466 = null;
  }
}
