/*
 * Fills the person header view holder's avatar, name and layout fields with views found by id in
 * its item view, and clears them again on unbind. The string passed with each lookup names the
 * field, and it appears in the error when a required view is absent.
 */
package com.zalvono.moments.model.item;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;

public class PersonHeaderItem$PersonHeaderViewHolder_ViewBinding implements Unbinder {
  private PersonHeaderItem.PersonHeaderViewHolder target;

  @UiThread
  public PersonHeaderItem$PersonHeaderViewHolder_ViewBinding(PersonHeaderItem.PersonHeaderViewHolder target,
      View source) {
    this.target = target;

    target.personLayout = Utils.findRequiredView(source, R.id.person_layout, "field 'personLayout'");
    target.personAvatar = Utils.findRequiredViewAsType(source, R.id.person_avatar, "field 'personAvatar'", SimpleDraweeView.class);
    target.personName = Utils.findRequiredViewAsType(source, R.id.person_name, "field 'personName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonHeaderItem.PersonHeaderViewHolder target = this.target;
    // Unbinding works once; target is nulled next, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.personLayout = null;
    target.personAvatar = null;
    target.personName = null;
  }
}
