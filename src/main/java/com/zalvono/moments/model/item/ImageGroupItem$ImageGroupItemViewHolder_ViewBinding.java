/*
 * Connects the three annotated view fields of an ImageGroupItem view holder to the views in an
 * inflated row. unbind clears them again.
 */
package com.zalvono.moments.model.item;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;

public class ImageGroupItem$ImageGroupItemViewHolder_ViewBinding implements Unbinder {
  private ImageGroupItem.ImageGroupItemViewHolder target;

  public ImageGroupItem$ImageGroupItemViewHolder_ViewBinding(ImageGroupItem.ImageGroupItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type. Every layout used with
    // this holder therefore needs thumb_image, group_name and group_item_count.
    target.ivThumbImage = Utils.findRequiredViewAsType(source, R.id.thumb_image, "field 'ivThumbImage'", SimpleDraweeView.class);
    target.tvGroupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'tvGroupName'", TextView.class);
    target.tvItemCount = Utils.findRequiredViewAsType(source, R.id.group_item_count, "field 'tvItemCount'", TextView.class);
  }

  @Override
  public void unbind() {
    ImageGroupItem.ImageGroupItemViewHolder target = this.target;
    // A second unbind call fails here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivThumbImage = null;
    target.tvGroupName = null;
    target.tvItemCount = null;
  }
}
