/*
 * Connects the views of a SharedWithOthersViewHolder row to its fields. The constructor looks up
 * the card layout, thumbnail, album name, share target text, item count, share date and the
 * more-options click area by id inside the row view, and unbind clears them all. Binding happens
 * once per holder, and the holder is released on unbind.
 */
package com.zalvono.moments.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;

public class SharedWithOthersAdapter$SharedWithOthersViewHolder_ViewBinding implements Unbinder {
  private SharedWithOthersAdapter.SharedWithOthersViewHolder target;

  public SharedWithOthersAdapter$SharedWithOthersViewHolder_ViewBinding(
      SharedWithOthersAdapter.SharedWithOthersViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with a message naming the field if the id is absent from the row view or,
    // for typed lookups, the view has another class.
    target.mLayout = Utils.findRequiredView(source, R.id.album_share_layout, "field 'mLayout'");
    target.ivThumbImage = Utils.findRequiredViewAsType(source, R.id.thumb_image, "field 'ivThumbImage'", SimpleDraweeView.class);
    target.mAlbumName = Utils.findRequiredViewAsType(source, R.id.album_name, "field 'mAlbumName'", TextView.class);
    target.mAlbumShareTo = Utils.findRequiredViewAsType(source, R.id.album_share_to, "field 'mAlbumShareTo'", TextView.class);
    target.mAlbumShareItemsCount = Utils.findRequiredViewAsType(source, R.id.album_share_items_count, "field 'mAlbumShareItemsCount'", TextView.class);
    target.mAlbumShareDate = Utils.findRequiredViewAsType(source, R.id.album_share_date, "field 'mAlbumShareDate'", TextView.class);
    target.mMore = Utils.findRequiredView(source, R.id.album_more_click_area, "field 'mMore'");
  }

  @Override
  public void unbind() {
    SharedWithOthersAdapter.SharedWithOthersViewHolder target = this.target;
    // Repeating unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
    target.ivThumbImage = null;
    target.mAlbumName = null;
    target.mAlbumShareTo = null;
    target.mAlbumShareItemsCount = null;
    target.mAlbumShareDate = null;
    target.mMore = null;
  }
}
