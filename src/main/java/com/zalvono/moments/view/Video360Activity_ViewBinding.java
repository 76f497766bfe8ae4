/*
 * Fills the activity's @BindView fields by finding each layout id under a root view, and sets them
 * back to null on unbind. The one-argument constructor searches the activity window's decor view.
 */
package com.zalvono.moments.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.vr.sdk.widgets.video.VrVideoView;
import com.zalvono.moments.R;

public class Video360Activity_ViewBinding implements Unbinder {
  private Video360Activity target;

  public Video360Activity_ViewBinding(Video360Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredView and findRequiredViewAsType throw with a message naming the field when an id
   * is absent or has the wrong type, so a layout missing any of these eleven views stops binding.
   */
  public Video360Activity_ViewBinding(Video360Activity target, View source) {
    this.target = target;

    target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.close_button, "field 'mCloseButton'", ImageButton.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
    target.mPlayButton = Utils.findRequiredViewAsType(source, R.id.play_button, "field 'mPlayButton'", ImageButton.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mProgressText = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressText'", TextView.class);
    target.mDurationText = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mDurationText'", TextView.class);
    target.mVrVideoView = Utils.findRequiredViewAsType(source, R.id.vr_video_view, "field 'mVrVideoView'", VrVideoView.class);
    // These three are bound as plain View, so no type check is made.
    target.mTouchSurface = Utils.findRequiredView(source, R.id.touch_surface, "field 'mTouchSurface'");
    target.mBackgroundBottom = Utils.findRequiredView(source, R.id.bg_bottom, "field 'mBackgroundBottom'");
    target.mBackgroundTop = Utils.findRequiredView(source, R.id.bg_top, "field 'mBackgroundTop'");
    target.mUiContainer = Utils.findRequiredViewAsType(source, R.id.ui_container, "field 'mUiContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    Video360Activity target = this.target;
    // unbind works once: target is cleared before the fields, so a second call throws instead of
    // clearing them again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloseButton = null;
    target.mSeekBar = null;
    target.mPlayButton = null;
    target.mProgressBar = null;
    target.mProgressText = null;
    target.mDurationText = null;
    target.mVrVideoView = null;
    target.mTouchSurface = null;
    target.mBackgroundBottom = null;
    target.mBackgroundTop = null;
    target.mUiContainer = null;
  }
}
