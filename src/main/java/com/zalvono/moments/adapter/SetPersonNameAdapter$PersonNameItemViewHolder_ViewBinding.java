/*
 * Binds the layout, avatar and name views of a person-name row into its view holder by id, failing
 * at construction if one is missing or has the wrong type. No click listener is attached here
 * because the holder sets its own. unbind nulls the fields and throws if it is called a second
 * time.
 */
package com.zalvono.moments.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;

public class SetPersonNameAdapter$PersonNameItemViewHolder_ViewBinding implements Unbinder
{
  private SetPersonNameAdapter.PersonNameItemViewHolder target;

  public SetPersonNameAdapter$PersonNameItemViewHolder_ViewBinding(
          SetPersonNameAdapter.PersonNameItemViewHolder target, View source)
  {
    this.target = target;

    target.mPersonLayout = Utils.findRequiredView(source, R.id.person_layout, "field 'mPersonLayout'");
    target.mPersonAvatar = Utils.findRequiredViewAsType(source, R.id.person_avatar, "field 'mPersonAvatar'", SimpleDraweeView.class);
    target.mPersonName = Utils.findRequiredViewAsType(source, R.id.person_name, "field 'mPersonName'", TextView.class);
  }

  @Override
  public void unbind()
  {
    SetPersonNameAdapter.PersonNameItemViewHolder target = this.target;
    if (target == null)
    {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mPersonLayout = null;
    target.mPersonAvatar = null;
    target.mPersonName = null;
  }
}
