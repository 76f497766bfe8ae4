/*
 * Supplies a search-history entry's type, keyword and icon drawable id. The static iconId adapter
 * applies that id to an ImageView with setImageResource.
 */
package com.zalvono.moments.viewmodel.item;

import android.widget.ImageView;

import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;

import com.zalvono.moments.R;
import com.zalvono.moments.model.item.SearchHistoryItem;
import com.zalvono.moments.mvvm.item.ItemViewModel;

public class SearchHistoryItemVM extends ItemViewModel<SearchHistoryItem> {

    @Bindable
    public int getType() {
        return getItem().getType();
    }

    @Bindable
    public String getKeyword() {
        return getItem().getKeyword();
    }

    @BindingAdapter("iconId")
    public static void setImageViewResource(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Type 2 maps to the album icon, 4 to the 360 icon and 5 to the live-photo icon. Type 3 is
     * split again by category: 0 gives people, 3 gives tags, and every other category gives
     * concept, so type 3 with category 7 shows the concept icon.
     */
    @Bindable
    public int getIconId() {
        // This search icon stays for any type without a case, including 1.
        int resId = R.drawable.nav_search_w;
        switch (getType()) {
            case 2:
                resId = R.drawable.default_album_m;
                break;
            case 3:
                switch (getItem().getCategory()) {
                    case 0:
                        resId = R.drawable.default_people_m;
                        break;
                    case 3:
                        resId = R.drawable.default_tags_m;
                        break;
                    case 1:
                    case 2:
                    default:
                        resId = R.drawable.default_concept_m;
                        break;
                }
                break;
            case 4:
                resId = R.drawable.default_360_m;
                break;
            case 5:
                resId = R.drawable.default_live_photo_m;
                break;
        }
        return resId;
    }
}
