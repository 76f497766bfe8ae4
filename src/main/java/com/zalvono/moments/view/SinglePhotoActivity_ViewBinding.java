/*
 * Looks up every view field of SinglePhotoActivity in a root view and wires four buttons to the
 * activity's click handlers. A lookup throws, naming the field, when the view is missing or has
 * the wrong type. Clicks go through DebouncingOnClickListener, which ignores rapid repeat clicks.
 * unbind clears the fields and listeners, and the binding can be unbound only once.
 */
package com.zalvono.moments.view;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zalvono.moments.R;

public class SinglePhotoActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private SinglePhotoActivity target;

  /**
   * Clickable views kept so unbind can detach their listeners.
   */
  private View delButtonView;
  private View infoButtonView;
  private View shareButtonView;
  private View editButtonView;

  @UiThread
  public SinglePhotoActivity_ViewBinding(SinglePhotoActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SinglePhotoActivity_ViewBinding(final SinglePhotoActivity target, View source) {
    this.target = target;

    target.imageSrIcon = Utils.findRequiredViewAsType(source, R.id.sr_icon, "field 'imageSrIcon'", ImageView.class);
    View view;
    // One lookup serves both the field and the click wiring; the description names both for the
    // error message.
    view = Utils.findRequiredView(source, R.id.del_btn, "field 'imageDelBtn' and method 'onDelClick'");
    target.imageDelBtn = Utils.castView(view, R.id.del_btn, "field 'imageDelBtn'", ImageView.class);
    delButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_info, "field 'imageInfoBtn' and method 'onInfoClick'");
    target.imageInfoBtn = Utils.castView(view, R.id.btn_info, "field 'imageInfoBtn'", ImageView.class);
    infoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'imageShareBtn' and method 'onShareClick'");
    target.imageShareBtn = Utils.castView(view, R.id.btn_share, "field 'imageShareBtn'", ImageView.class);
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_edit_photo, "field 'editPhotoBtn' and method 'onEditClick'");
    target.editPhotoBtn = Utils.castView(view, R.id.btn_edit_photo, "field 'editPhotoBtn'", ImageView.class);
    editButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mBottomBar = Utils.findRequiredView(source, R.id.bottom_tool_bar, "field 'mBottomBar'");
    target.bgTop = Utils.findRequiredView(source, R.id.bg_top, "field 'bgTop'");
    target.bgBottom = Utils.findRequiredView(source, R.id.bg_bottom, "field 'bgBottom'");
    target.briefInfo = Utils.findRequiredView(source, R.id.brief_info_layout, "field 'briefInfo'");
    target.rootLayout = Utils.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
    target.controls = Utils.findRequiredView(source, R.id.controls, "field 'controls'");
    target.liveView = Utils.findRequiredViewAsType(source, R.id.live_view, "field 'liveView'", PlayerView.class);
    target.mLivePhotoAnimIcon = Utils.findRequiredViewAsType(source, R.id.live_button_icon, "field 'mLivePhotoAnimIcon'", LottieAnimationView.class);
  }

  @Override
  public void unbind() {
    SinglePhotoActivity target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageSrIcon = null;
    target.imageDelBtn = null;
    target.imageInfoBtn = null;
    target.imageShareBtn = null;
    target.editPhotoBtn = null;
    target.toolbar = null;
    target.mBottomBar = null;
    target.bgTop = null;
    target.bgBottom = null;
    target.briefInfo = null;
    target.rootLayout = null;
    target.controls = null;
    target.liveView = null;
    target.mLivePhotoAnimIcon = null;

    // Detaching the listeners drops their references to the activity, since each anonymous
    // listener captures target.
    delButtonView.setOnClickListener(null);
    delButtonView = null;
    infoButtonView.setOnClickListener(null);
    infoButtonView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
    editButtonView.setOnClickListener(null);
    editButtonView = null;
  }
}
