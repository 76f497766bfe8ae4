/*
 * Finds the folder list view in the activity's view tree and stores it in the activity's
 * recyclerView field; unbind sets that field back to null. The one-argument constructor searches
 * the window's decor view. If the view is missing or has the wrong type, findRequiredViewAsType
 * throws.
 */
package com.zalvono.moments.photobackup.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the folder list of PBChooseSourceActivity; the layout must hold a RecyclerView with the
 * id android.R.id.list.
 */
public class PBChooseSourceActivity_ViewBinding implements Unbinder {
  private PBChooseSourceActivity target;

  @UiThread
  public PBChooseSourceActivity_ViewBinding(PBChooseSourceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PBChooseSourceActivity_ViewBinding(PBChooseSourceActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PBChooseSourceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind call fails the check above.
    this.target = null;

    target.recyclerView = null;
  }
}
