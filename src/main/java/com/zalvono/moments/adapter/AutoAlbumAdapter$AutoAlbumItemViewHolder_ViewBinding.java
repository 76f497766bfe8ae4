/*
 * Wires the views of one auto-album grid cell into the fields of AutoAlbumAdapter's item view
 * holder, and clears them again. The constructor resolves each view by id from the given root, and
 * the typed lookups also check the view's class. unbind then nulls the same fields and the stored
 * target, so it can succeed only once per binding.
 */
package com.zalvono.moments.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;

public class AutoAlbumAdapter$AutoAlbumItemViewHolder_ViewBinding implements Unbinder {
  private AutoAlbumAdapter.AutoAlbumItemViewHolder target;

  public AutoAlbumAdapter$AutoAlbumItemViewHolder_ViewBinding(
      AutoAlbumAdapter.AutoAlbumItemViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source, so a layout that lacks any of these
    // seven ids fails when the holder is created rather than at first use.
    target.ivThumbImage = Utils.findRequiredViewAsType(source, R.id.thumb_image, "field 'ivThumbImage'", SimpleDraweeView.class);
    target.coverCollage = Utils.findRequiredView(source, R.id.coverCollage, "field 'coverCollage'");
    target.ivPreview1 = Utils.findRequiredViewAsType(source, R.id.preview_image_1, "field 'ivPreview1'", SimpleDraweeView.class);
    target.ivPreview2 = Utils.findRequiredViewAsType(source, R.id.preview_image_2, "field 'ivPreview2'", SimpleDraweeView.class);
    target.ivPreview3 = Utils.findRequiredViewAsType(source, R.id.preview_image_3, "field 'ivPreview3'", SimpleDraweeView.class);
    target.ivPreview4 = Utils.findRequiredViewAsType(source, R.id.preview_image_4, "field 'ivPreview4'", SimpleDraweeView.class);
    target.tvAlbumName = Utils.findRequiredViewAsType(source, R.id.album_name, "field 'tvAlbumName'", TextView.class);
  }

  @Override
  public void unbind() {
    AutoAlbumAdapter.AutoAlbumItemViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivThumbImage = null;
    target.coverCollage = null;
    target.ivPreview1 = null;
    target.ivPreview2 = null;
    target.ivPreview3 = null;
    target.ivPreview4 = null;
    target.tvAlbumName = null;
  }
}
