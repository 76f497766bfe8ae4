/*
 * Connects the activity's three view fields to views found by id, and clears them again on unbind.
 * The one-argument constructor searches the window's decor view, and a lookup fails if a required
 * view is missing or has the wrong type.
 */
package com.zalvono.moments.view;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.zalvono.moments.R;

public class Photo360Activity_ViewBinding implements Unbinder {
  private Photo360Activity target;

  public Photo360Activity_ViewBinding(Photo360Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public Photo360Activity_ViewBinding(Photo360Activity target, View source) {
    this.target = target;

    target.mVrView = Utils.findRequiredViewAsType(source, R.id.vr_image_view, "field 'mVrView'", VrPanoramaView.class);
    target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.close_button, "field 'mCloseButton'", ImageButton.class);
    target.touchSurface = Utils.findRequiredView(source, R.id.touch_surface, "field 'touchSurface'");
  }

  @Override
  public void unbind() {
    Photo360Activity target = this.target;
    // A second unbind throws; target is cleared first so the fields are nulled only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVrView = null;
    target.mCloseButton = null;
    target.touchSurface = null;
  }
}
