/*
 * Looks up the thumbnail and album-name views inside an album row, stores them in the holder's
 * fields, and clears those fields again on unbind.
 */
package com.zalvono.moments.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;

public class AlbumAdapter$AlbumItemViewHolder_ViewBinding implements Unbinder {
  private AlbumAdapter.AlbumItemViewHolder target;

  public AlbumAdapter$AlbumItemViewHolder_ViewBinding(AlbumAdapter.AlbumItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails if the id is missing from the row or the view found has another type.
    target.ivThumbImage = Utils.findRequiredViewAsType(source, R.id.thumb_image, "field 'ivThumbImage'", SimpleDraweeView.class);
    target.tvAlbumName = Utils.findRequiredViewAsType(source, R.id.album_name, "field 'tvAlbumName'", TextView.class);
  }

  @Override
  public void unbind() {
    AlbumAdapter.AlbumItemViewHolder target = this.target;
    // A second unbind fails, since the first one already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivThumbImage = null;
    target.tvAlbumName = null;
  }
}
