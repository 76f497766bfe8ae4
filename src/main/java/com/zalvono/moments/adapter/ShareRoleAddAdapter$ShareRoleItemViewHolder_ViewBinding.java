/*
 * Connects the row views of a ShareRoleItemViewHolder to its fields. The constructor looks up the
 * layout, avatar, name and check box by id inside the row view, and unbind clears them again. The
 * instance keeps the holder only between those two calls.
 */
package com.zalvono.moments.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;

public class ShareRoleAddAdapter$ShareRoleItemViewHolder_ViewBinding implements Unbinder {
  private ShareRoleAddAdapter.ShareRoleItemViewHolder target;

  public ShareRoleAddAdapter$ShareRoleItemViewHolder_ViewBinding(
      ShareRoleAddAdapter.ShareRoleItemViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with a message naming the field if the row view has no such id. The typed
    // lookups also fail if the view is of another class.
    target.mPersonLayout = Utils.findRequiredView(source, R.id.share_role_layout, "field 'mPersonLayout'");
    target.mPersonAvatar = Utils.findRequiredViewAsType(source, R.id.share_role_avatar, "field 'mPersonAvatar'", SimpleDraweeView.class);
    target.mPersonName = Utils.findRequiredViewAsType(source, R.id.share_role_name, "field 'mPersonName'", TextView.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.share_role_checked, "field 'mCheckBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    ShareRoleAddAdapter.ShareRoleItemViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPersonLayout = null;
    target.mPersonAvatar = null;
    target.mPersonName = null;
    target.mCheckBox = null;
  }
}
