/*
 * Looks up the seven child views of an image grid cell in the inflated layout and stores them in
 * the ImageItemViewHolder's fields, then clears them all on unbind. Each lookup fails with an
 * exception naming the field if the id is missing or, for the typed lookups, if the view has the
 * wrong class.
 */
package com.zalvono.moments.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;
import com.zalvono.moments.upload.ToggleImageView;

public class AlbumContentAdapter$ImageItemViewHolder_ViewBinding implements Unbinder {
  private AlbumContentAdapter.ImageItemViewHolder target;

  public AlbumContentAdapter$ImageItemViewHolder_ViewBinding(
      AlbumContentAdapter.ImageItemViewHolder target, View source) {
    this.target = target;

    target.thumbContainer = Utils.findRequiredViewAsType(source, R.id.thumb_container, "field 'thumbContainer'", ViewGroup.class);
    target.ivThumbImage = Utils.findRequiredViewAsType(source, R.id.thumb_image, "field 'ivThumbImage'", SimpleDraweeView.class);
    target.cbSelect = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'cbSelect'", ToggleImageView.class);
    target.durationImage = Utils.findRequiredViewAsType(source, R.id.duration_image, "field 'durationImage'", ImageView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.duration_text, "field 'tvDuration'", TextView.class);
    // overlay and videoOverlay are stored as plain View, so no class check is made for them.
    target.overlay = Utils.findRequiredView(source, R.id.overlay, "field 'overlay'");
    target.videoOverlay = Utils.findRequiredView(source, R.id.video_overlay, "field 'videoOverlay'");
  }

  @Override
  public void unbind() {
    AlbumContentAdapter.ImageItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields means a second unbind throws instead of repeating
    // the cleanup.
    this.target = null;

    target.thumbContainer = null;
    target.ivThumbImage = null;
    target.cbSelect = null;
    target.durationImage = null;
    target.tvDuration = null;
    target.overlay = null;
    target.videoOverlay = null;
  }
}
