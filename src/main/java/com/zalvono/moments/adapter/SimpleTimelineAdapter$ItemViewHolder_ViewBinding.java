/*
 * Finds each view of a timeline photo row by its layout id inside the given root view and stores
 * it in the matching field of the item holder. The thumbnail, container, checkbox, duration and
 * overlay views are all required. unbind later nulls the same fields and, once it has dropped the
 * stored holder, throws on any further call.
 */
package com.zalvono.moments.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;
import com.zalvono.moments.upload.ToggleImageView;

public class SimpleTimelineAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private SimpleTimelineAdapter.ItemViewHolder target;

    public SimpleTimelineAdapter$ItemViewHolder_ViewBinding(SimpleTimelineAdapter.ItemViewHolder target, View source) {
        this.target = target;

        // The string names the field in the error raised when the id is missing. The class
        // argument is the type the found view must have.
        target.thumbImage = Utils.findRequiredViewAsType(source, R.id.thumb_image, "field 'thumbImage'", SimpleDraweeView.class);
        target.thumbContainer = Utils.findRequiredViewAsType(source, R.id.thumb_container, "field 'thumbContainer'", ViewGroup.class);
        target.cbSelect = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'cbSelect'", ToggleImageView.class);
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.duration_text, "field 'tvDuration'", TextView.class);
        target.durationImage = Utils.findRequiredViewAsType(source, R.id.duration_image, "field 'durationImage'", ImageView.class);
        target.overlay = Utils.findRequiredView(source, R.id.overlay, "field 'overlay'");
        target.videoOverlay = Utils.findRequiredView(source, R.id.video_overlay, "field 'videoOverlay'");
    }

    @Override
    public void unbind() {
        SimpleTimelineAdapter.ItemViewHolder target = this.target;
        // Once the holder reference is dropped, this check rejects any second unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.thumbImage = null;
        target.thumbContainer = null;
        target.cbSelect = null;
        target.tvDuration = null;
        target.durationImage = null;
        target.overlay = null;
        target.videoOverlay = null;
    }
}
