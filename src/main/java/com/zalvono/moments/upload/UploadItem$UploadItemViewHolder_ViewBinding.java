/*
 * Connects an UploadItemViewHolder to its row views. The constructor looks up each required view
 * by id, casts the typed ones, and stores them in the holder's fields. It then installs a
 * debounced click listener on the more button that calls onClickMore. unbind reverses this by
 * nulling every field and detaching the listener, and it can run only once per binding.
 */
package com.zalvono.moments.upload;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.moments.R;

public class UploadItem$UploadItemViewHolder_ViewBinding implements Unbinder {
  private UploadItem.UploadItemViewHolder target;

  /**
   * Keeps the more button so unbind can remove its listener after the holder's fields are already
   * cleared.
   */
  private View view2131362716;

  public UploadItem$UploadItemViewHolder_ViewBinding(final UploadItem.UploadItemViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.mLayout = Utils.findRequiredView(source, R.id.upload_queue_item_layout, "field 'mLayout'");
    target.imageView = Utils.findRequiredViewAsType(source, R.id.upload_queue_item_image, "field 'imageView'", ImageView.class);
    target.detailsView = Utils.findRequiredView(source, R.id.upload_queue_item_details, "field 'detailsView'");
    target.statusView = Utils.findRequiredViewAsType(source, R.id.upload_queue_item_status, "field 'statusView'", TextView.class);
    target.sizeView = Utils.findRequiredViewAsType(source, R.id.upload_queue_item_size, "field 'sizeView'", TextView.class);
    target.albumView = Utils.findRequiredViewAsType(source, R.id.upload_queue_item_album, "field 'albumView'", TextView.class);
    target.errorView = Utils.findRequiredViewAsType(source, R.id.upload_queue_item_error, "field 'errorView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.upload_queue_item_progress, "field 'progressBar'", ProgressBar.class);
    // The view is found once and then cast, so the same instance gets both the field and the click
    // listener; the description names both for the failure message.
    view = Utils.findRequiredView(source, R.id.upload_queue_item_more, "field 'moreView' and method 'onClickMore'");
    target.moreView = Utils.castView(view, R.id.upload_queue_item_more, "field 'moreView'", ImageView.class);
    view2131362716 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMore();
      }
    });
  }

  @Override
  public void unbind() {
    UploadItem.UploadItemViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
    target.imageView = null;
    target.detailsView = null;
    target.statusView = null;
    target.sizeView = null;
    target.albumView = null;
    target.errorView = null;
    target.progressBar = null;
    target.moreView = null;

    view2131362716.setOnClickListener(null);
    view2131362716 = null;
  }
}
