/*
 * Finds the nested RecyclerView of the automatic album row, stores it in the holder, and releases
 * that reference again on unbind.
 */
package com.zalvono.moments.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.moments.R;

public class AlbumAdapter$AutoAlbumListViewHolder_ViewBinding implements Unbinder {
  private AlbumAdapter.AutoAlbumListViewHolder target;

  public AlbumAdapter$AutoAlbumListViewHolder_ViewBinding(AlbumAdapter.AutoAlbumListViewHolder target,
      View source) {
    this.target = target;

    // Fails at bind time if the layout lacks this id or the view is not a RecyclerView.
    target.rvAutoAlbumList = Utils.findRequiredViewAsType(source, R.id.auto_album_list, "field 'rvAutoAlbumList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AlbumAdapter.AutoAlbumListViewHolder target = this.target;
    // Unbinding twice fails, because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvAutoAlbumList = null;
  }
}
