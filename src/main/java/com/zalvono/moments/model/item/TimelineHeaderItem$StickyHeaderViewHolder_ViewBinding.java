/*
 * Finds the same header views as the HeaderViewHolder binding and stores them in a
 * StickyHeaderViewHolder, which is a plain object rather than an adapter view holder. All lookups
 * happen in the constructor, and unbind clears the fields once, throwing if it is called again.
 */
package com.zalvono.moments.model.item;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.moments.R;
import com.zalvono.moments.upload.ToggleImageView;

public class TimelineHeaderItem$StickyHeaderViewHolder_ViewBinding implements Unbinder {
  private TimelineHeaderItem.StickyHeaderViewHolder target;

  public TimelineHeaderItem$StickyHeaderViewHolder_ViewBinding(
      TimelineHeaderItem.StickyHeaderViewHolder target, View source) {
    this.target = target;

    target.relatedAlbumGroup = Utils.findRequiredView(source, R.id.related_album_view, "field 'relatedAlbumGroup'");
    target.relatedAlbumList = Utils.findRequiredViewAsType(source, R.id.related_album_list, "field 'relatedAlbumList'", RecyclerView.class);
    target.cbSelect = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'cbSelect'", ToggleImageView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'tvDate'", TextView.class);
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.location, "field 'tvLocation'", TextView.class);
    // Unlike the non-sticky binding, expendToggle is looked up as a plain View to match the field
    // type, since the sticky header only ever hides it.
    target.expendToggle = Utils.findRequiredView(source, R.id.expend_toggle, "field 'expendToggle'");
  }

  @Override
  public void unbind() {
    TimelineHeaderItem.StickyHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes any later unbind call throw above.
    this.target = null;

    target.relatedAlbumGroup = null;
    target.relatedAlbumList = null;
    target.cbSelect = null;
    target.tvDate = null;
    target.separator = null;
    target.tvLocation = null;
    target.expendToggle = null;
  }
}
