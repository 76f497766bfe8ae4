/*
 * Fills FaceActivity's view fields from a root view and clears them again on unbind. The
 * one-argument constructor uses the window's decor view as that root. Each lookup fails with an
 * exception that names the field if the view is missing or has another type, so the layout must
 * hold all four ids. After unbind the object cannot be used again.
 */
package com.zalvono.moments.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.vr.sdk.base.R;

public class FaceActivity_ViewBinding implements Unbinder {
  private FaceActivity target;

  @UiThread
  public FaceActivity_ViewBinding(FaceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FaceActivity_ViewBinding(FaceActivity target, View source) {
    this.target = target;

    // All four fields are set before the constructor returns, so the activity may use them right
    // after binding.
    target.mProgressBar = Utils.findRequiredViewAsType(source, com.zalvono.moments.R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mFaceRecyclerView = Utils.findRequiredViewAsType(source, com.zalvono.moments.R.id.face_recycler_view, "field 'mFaceRecyclerView'", RecyclerView.class);
    target.mSaveButton = Utils.findRequiredViewAsType(source, com.zalvono.moments.R.id.save_button, "field 'mSaveButton'", Button.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBackButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaceActivity target = this.target;
    // A second unbind throws instead of passing silently, because target is cleared the first
    // time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mFaceRecyclerView = null;
    target.mSaveButton = null;
    target.mBackButton = null;
  }
}
