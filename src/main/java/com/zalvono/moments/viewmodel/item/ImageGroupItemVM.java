/*
 * Binds an image-group item to layouts. Unlike the album view model, every getter dereferences the
 * item directly, so an item must be set before any binding is evaluated. The thumbnail getters
 * differ only in the numeric selector they pass to getThumbPath. The title and count text change
 * when the group is flagged as "more people".
 */
package com.zalvono.moments.viewmodel.item;

import androidx.databinding.Bindable;

import com.zalvono.moments.App;
import com.zalvono.moments.R;
import com.zalvono.moments.model.item.ImageGroupItem;
import com.zalvono.moments.mvvm.item.ItemViewModel;

public class ImageGroupItemVM extends ItemViewModel<ImageGroupItem> {

    @Bindable
    public String getXLPath() {
        return getItem().getThumbPath(1);
    }

    @Bindable
    public String getMPath() {
        return getItem().getThumbPath(0);
    }

    @Bindable
    public String getSmPath() {
        return getItem().getThumbPath(3);
    }

    @Bindable
    public String getTitle() {
        if (getItem().isMorePeople()) return App.getContext().getString(R.string.more);
        return getItem().getDisplayName();
    }

    @Bindable
    public String getItemCountStr() {
        // Three wordings are possible. "More people" uses its own resource with {0} replaced.
        // Types 0, 1 and 2 use the photo-count resource, also by {0} replacement, so type 1 with 5
        // items replaces {0} with "5". Every other type goes through String.format on the
        // items-in-group resource.
        if (getItem().isMorePeople()) {
            return App.getContext().getString(R.string.subtitle_in_more_people).replace("{0}", String.valueOf(getItem().getItemCount()));
        } else if (getItem().getType() == 0 || getItem().getType() == 1 || getItem().getType() == 2) {
            return App.getContext().getString(R.string.str_photo_count).replace("{0}", String.valueOf(getItem().getItemCount()));
        } else {
            return String.format(App.getContext().getString(R.string.subtitle_items_in_group), getItem().getItemCount());
        }
    }

    @Bindable
    public String getPersonMoreCountStr() {
        // A count of 12 yields "+12".
        return "+" + getItem().getItemCount();
    }
}
