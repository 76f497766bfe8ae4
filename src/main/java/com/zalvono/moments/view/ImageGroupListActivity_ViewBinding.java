/*
 * Fills ImageGroupListActivity's toolbar and refresh layout from a root view, which is the
 * window's decor view unless one is given, and nulls them on unbind. A lookup fails with an
 * exception naming the field when its view is missing or has the wrong type.
 */
package com.zalvono.moments.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.moments.cn.R;

public class ImageGroupListActivity_ViewBinding implements Unbinder {
  private ImageGroupListActivity target;

  @UiThread
  public ImageGroupListActivity_ViewBinding(ImageGroupListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageGroupListActivity_ViewBinding(ImageGroupListActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, com.zalvono.moments.R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The refresh layout id is read from the R class imported at the top, not from the app's own
    // R.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageGroupListActivity target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mSwipeRefreshLayout = null;
  }
}
