/*
 * Binds each view of a timeline cell layout to the matching field of an
 * ImageItem.FTimelineViewHolder, and later clears those fields. The constructor looks up every
 * view by its ID inside the source view. The findRequired helpers fail at bind time if a view is
 * missing or, for the typed lookups, has another type. unbind can run once per binding, because
 * the second call finds target already null and throws.
 */
package com.zalvono.moments.model.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;
import com.zalvono.moments.upload.ToggleImageView;

public class ImageItem$FTimelineViewHolder_ViewBinding implements Unbinder {
  private ImageItem.FTimelineViewHolder target;

  public ImageItem$FTimelineViewHolder_ViewBinding(ImageItem.FTimelineViewHolder target, View source) {
    this.target = target;

    target.thumbImage = Utils.findRequiredViewAsType(source, R.id.thumb_image, "field 'thumbImage'", SimpleDraweeView.class);
    target.thumbContainer = Utils.findRequiredViewAsType(source, R.id.thumb_container, "field 'thumbContainer'", ViewGroup.class);
    target.cbSelect = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'cbSelect'", ToggleImageView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.duration_text, "field 'tvDuration'", TextView.class);
    target.durationImage = Utils.findRequiredViewAsType(source, R.id.duration_image, "field 'durationImage'", ImageView.class);
    target.overlay = Utils.findRequiredView(source, R.id.overlay, "field 'overlay'");
    target.videoOverlay = Utils.findRequiredView(source, R.id.video_overlay, "field 'videoOverlay'");
  }

  @Override
  public void unbind() {
    ImageItem.FTimelineViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a repeated unbind throw instead of silently
    // nulling fields again.
    this.target = null;

    target.thumbImage = null;
    target.thumbContainer = null;
    target.cbSelect = null;
    target.tvDuration = null;
    target.durationImage = null;
    target.overlay = null;
    target.videoOverlay = null;
  }
}
