/*
 * Binds a share-role entry's name, checked state, one-letter initial and colour resource. The
 * static colorResId adapter applies the colour as the SimpleDraweeView placeholder.
 */
package com.zalvono.moments.viewmodel.item;

import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.model.item.ShareRoleItem;
import com.zalvono.moments.mvvm.item.ItemViewModel;

public class ShareRoleItemVM extends ItemViewModel<ShareRoleItem> {

    @Bindable
    public String getName() {
        return getItem().getName();
    }

    @Bindable
    public boolean isChecked() {
        return getItem().isChecked();
    }

    @Bindable
    public String getNameInitail() {
        // Takes the first character and upper-cases it, so "editors" gives "E". An empty name
        // makes substring throw StringIndexOutOfBoundsException.
        return getName().substring(0, 1).toUpperCase();
    }

    @Bindable
    public int getColorResId() {
        return getItem().getColorResId();
    }

    @BindingAdapter("colorResId")
    public static void setAvatarColor(SimpleDraweeView draweeView, int colorResId) {
        draweeView.getHierarchy().setPlaceholderImage(colorResId);
    }
}
