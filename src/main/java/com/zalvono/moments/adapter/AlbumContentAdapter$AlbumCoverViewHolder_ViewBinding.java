/*
 * Finds the album header's name TextView in the inflated layout, failing with an exception if it
 * is missing, and clears that field again on unbind, which throws if called a second time.
 */
package com.zalvono.moments.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.moments.R;

public class AlbumContentAdapter$AlbumCoverViewHolder_ViewBinding implements Unbinder {
  private AlbumContentAdapter.AlbumCoverViewHolder target;

  public AlbumContentAdapter$AlbumCoverViewHolder_ViewBinding(
      AlbumContentAdapter.AlbumCoverViewHolder target, View source) {
    this.target = target;

    target.tvAlbumName = Utils.findRequiredViewAsType(source, R.id.tv_album_name, "field 'tvAlbumName'", TextView.class);
  }

  @Override
  public void unbind() {
    AlbumContentAdapter.AlbumCoverViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAlbumName = null;
  }
}
