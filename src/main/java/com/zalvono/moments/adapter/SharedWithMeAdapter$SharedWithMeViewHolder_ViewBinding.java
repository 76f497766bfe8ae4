/*
 * Connects the views of a SharedWithMeViewHolder row to its fields. The constructor finds the card
 * layout, thumbnail, album name, item count, share date and avatar click area by id inside the row
 * view, and unbind sets each field back to null. The holder is kept only until unbind runs.
 */
package com.zalvono.moments.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;

public class SharedWithMeAdapter$SharedWithMeViewHolder_ViewBinding implements Unbinder {
  private SharedWithMeAdapter.SharedWithMeViewHolder target;

  public SharedWithMeAdapter$SharedWithMeViewHolder_ViewBinding(
      SharedWithMeAdapter.SharedWithMeViewHolder target, View source) {
    this.target = target;

    // A missing id, or for the typed lookups a view of another class, makes the lookup fail with a
    // message naming the field.
    target.mLayout = Utils.findRequiredView(source, R.id.album_share_layout, "field 'mLayout'");
    target.ivThumbImage = Utils.findRequiredViewAsType(source, R.id.thumb_image, "field 'ivThumbImage'", SimpleDraweeView.class);
    target.mAlbumName = Utils.findRequiredViewAsType(source, R.id.album_name, "field 'mAlbumName'", TextView.class);
    target.mAlbumShareItemsCount = Utils.findRequiredViewAsType(source, R.id.album_share_items_count, "field 'mAlbumShareItemsCount'", TextView.class);
    target.mAlbumShareDate = Utils.findRequiredViewAsType(source, R.id.album_share_date, "field 'mAlbumShareDate'", TextView.class);
    target.mPersonClickArea = Utils.findRequiredView(source, R.id.person_avatar_click_area, "field 'mPersonClickArea'");
  }

  @Override
  public void unbind() {
    SharedWithMeAdapter.SharedWithMeViewHolder target = this.target;
    // Calling unbind twice throws, since the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
    target.ivThumbImage = null;
    target.mAlbumName = null;
    target.mAlbumShareItemsCount = null;
    target.mAlbumShareDate = null;
    target.mPersonClickArea = null;
  }
}
