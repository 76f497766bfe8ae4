/*
 * Exposes an image item's three thumbnail paths, its taken-month label and a play-button flag.
 * Each getter reads the item without a null check, and all path getters pass false.
 */
package com.zalvono.moments.viewmodel.item;

import androidx.databinding.Bindable;

import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.mvvm.item.ItemViewModel;

public class ImageItemVM extends ItemViewModel<ImageItem> {

    @Bindable
    public String getXlPath() {
        return getItem().getXlPath(false);
    }

    @Bindable
    public String getMPath() {
        return getItem().getMPath(false);
    }

    @Bindable
    public String getSmPath() {
        return getItem().getSmPath(false);
    }

    @Bindable
    public String getTakenMonthStr() {
        return getItem().getTakenMonthStr();
    }

    /**
     * The button shows only for a positive duration and a type other than 3; a duration of 0 hides
     * it whatever the type.
     */
    @Bindable
    public boolean isShowPlayBtn() {
        return getItem().getDuration() > 0 && getItem().getType() != 3;
    }
}
