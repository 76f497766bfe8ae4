package com.zalvono.moments.upload;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.moments.R;

/**
 * Generated binder for the queue screen: it fills the list field, and unbind releases it.
 */
public class UploadQueueActivity_ViewBinding implements Unbinder {
  private UploadQueueActivity target;

  @UiThread
  public UploadQueueActivity_ViewBinding(UploadQueueActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UploadQueueActivity_ViewBinding(UploadQueueActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadQueueActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
