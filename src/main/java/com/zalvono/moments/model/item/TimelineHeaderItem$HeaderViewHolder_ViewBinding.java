/*
 * Finds each header view inside the given root view by resource id and stores it in the matching
 * public field of a HeaderViewHolder, then sets those fields back to null on unbind. The
 * constructor does every lookup at once, and unbind can run only once per binding object, because
 * it drops its target reference before clearing the fields.
 */
package com.zalvono.moments.model.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.moments.R;
import com.zalvono.moments.upload.ToggleImageView;

public class TimelineHeaderItem$HeaderViewHolder_ViewBinding implements Unbinder {
  private TimelineHeaderItem.HeaderViewHolder target;

  public TimelineHeaderItem$HeaderViewHolder_ViewBinding(TimelineHeaderItem.HeaderViewHolder target,
      View source) {
    this.target = target;

    // Utils.findRequiredView throws if source has no view with this id, and the quoted field name
    // appears in that error; the typed variants also check the view's class.
    target.relatedAlbumGroup = Utils.findRequiredView(source, R.id.related_album_view, "field 'relatedAlbumGroup'");
    target.relatedAlbumList = Utils.findRequiredViewAsType(source, R.id.related_album_list, "field 'relatedAlbumList'", RecyclerView.class);
    target.cbSelect = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'cbSelect'", ToggleImageView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'tvDate'", TextView.class);
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.location, "field 'tvLocation'", TextView.class);
    // The view is fetched as an ImageView because bindViewHolder calls setImageResource on it.
    target.expendToggle = Utils.findRequiredViewAsType(source, R.id.expend_toggle, "field 'expendToggle'", ImageView.class);
  }

  @Override
  public void unbind() {
    TimelineHeaderItem.HeaderViewHolder target = this.target;
    // A second unbind finds target already null and fails here instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
