/*
 * Finds each view of a timeline header row by its layout id inside the given root view and stores
 * it in the matching field of the header holder. The constructor must run before unbind. unbind
 * nulls those same fields and may run only once, because it drops the stored holder and throws if
 * called again.
 */
package com.zalvono.moments.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.moments.R;
import com.zalvono.moments.upload.ToggleImageView;

/**
 * Keeps the holder between binding and unbinding.
 */
public class SimpleTimelineAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
    private SimpleTimelineAdapter.HeaderViewHolder target;

    public SimpleTimelineAdapter$HeaderViewHolder_ViewBinding(SimpleTimelineAdapter.HeaderViewHolder target, View source) {
        this.target = target;

        // Each lookup takes the view id and a field description used in the error when the view is
        // absent. Typed lookups also take the class the view must have.
        target.relatedAlbumGroup = Utils.findRequiredView(source, R.id.related_album_view, "field 'relatedAlbumGroup'");
        target.relatedAlbumList = Utils.findRequiredViewAsType(source, R.id.related_album_list, "field 'relatedAlbumList'", RecyclerView.class);
        target.cbSelect = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'cbSelect'", ToggleImageView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'tvDate'", TextView.class);
        target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
        target.tvLocation = Utils.findRequiredViewAsType(source, R.id.location, "field 'tvLocation'", TextView.class);
        target.ivExpendToggle = Utils.findRequiredViewAsType(source, R.id.expend_toggle, "field 'ivExpendToggle'", ImageView.class);
    }

    @Override
    public void unbind() {
        SimpleTimelineAdapter.HeaderViewHolder target = this.target;
        // Clearing the reference before the fields makes a repeated unbind fail instead of running
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.relatedAlbumGroup = null;
        target.relatedAlbumList = null;
        target.cbSelect = null;
        target.tvDate = null;
        target.separator = null;
        target.tvLocation = null;
        target.ivExpendToggle = null;
    }
}
