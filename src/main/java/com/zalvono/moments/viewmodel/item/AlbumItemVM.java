/*
 * Exposes an album item to data-binding layouts as display strings and visibility flags, returning
 * empty strings or false when no item is bound. getInterval turns the album's start and end
 * timestamps into a compact date range. The count and sharing getters pull localized text from the
 * application context. The static albumThumbPath adapter loads a thumbnail URL into a
 * SimpleDraweeView, or falls back to a colour placeholder. The avatar getters read the item's
 * person profile, and isShowAvatarInitail switches to the text initial whenever the photo URL is
 * empty.
 */
package com.zalvono.moments.viewmodel.item;

import android.text.TextUtils;

import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.App;
import com.zalvono.moments.R;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.mvvm.item.ItemViewModel;
import com.zalvono.moments.util.DateUtilities;
import com.zalvono.moments.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AlbumItemVM extends ItemViewModel<AlbumItem> {

    @Bindable
    public String getXLPath() {
        return getItem() == null ? "" : getItem().getXLPath();
    }

    @Bindable
    public String getMPath() {
        return getItem() == null ? "" : getItem().getMPath();
    }

    @Bindable
    public String getSmPath() {
        return getItem() == null ? "" : getItem().getSmPath();
    }

    @Bindable
    public String getTitle() {
        return getItem() == null ? "" : getItem().getName();
    }

    @Bindable
    public String getInterval() {
        // An empty range is returned when no item is bound, when both timestamps are zero, or when
        // the album holds zero items; isShowDate uses the same zero-count rule.
        if (getItem() == null) return "";
        if (getItem().getStartTime() == 0 && getItem().getEndTime() == 0)
            return "";
        if (getItem().getItemCount() == 0)
            return "";

        String startStr, endStr;

        Date startDate = DateUtilities.convertTimestampToDate(getItem().getStartTime());
        Date endDate = DateUtilities.convertTimestampToDate(getItem().getEndTime());

        // One Calendar is reused for every year lookup. The current year is read in the default
        // zone, and the zone is then switched to GMT, so the start and end years are taken in GMT.
        Calendar currCal = Calendar.getInstance();
        currCal.setTimeZone(TimeZone.getDefault());
        int currYear = currCal.get(Calendar.YEAR);
        currCal.setTimeZone(TimeZone.getTimeZone("GMT"));
        currCal.setTime(startDate);
        int startYear = currCal.get(Calendar.YEAR);
        currCal.setTime(endDate);
        int endYear = currCal.get(Calendar.YEAR);

        boolean showYear = false;

        // Years that differ put the year inside both date strings, with no trailing year. When
        // both fall in one year that is not the current year, short dates are used and the year is
        // appended once, e.g. "startStr~endStr, Y".
        if (startYear != endYear) {
            startStr = DateUtilities.getDateStringWithYear(startDate, true);
            endStr = DateUtilities.getDateStringWithYear(endDate, true);
        } else {
            if (startYear != currYear)
                showYear = true;
            startStr = DateUtilities.getDateString(startDate, true);
            endStr = DateUtilities.getDateString(endDate, true);
        }

        StringBuilder formattedStr = new StringBuilder();
        formattedStr.append(startStr);

        // A range whose two ends format identically, such as a single-day album, shows one date
        // and no "~".
        if (!startStr.equals(endStr)) {
            formattedStr.append("~").append(endStr);
        }

        if (showYear)
            formattedStr.append(", ").append(startYear);

        return formattedStr.toString();
    }

    @Bindable
    public String getItemCountStr() {
        int numOfPhoto = getItem() == null ? 0 : getItem().getItemCount();
        // The resource is a format string taking one integer; an unbound item gives 0.
        return String.format(App.getContext().getString(R.string.subtitle_items_in_group), numOfPhoto);
    }

    @Bindable
    public boolean isShowDate() {
        return getItem() != null && getItem().getItemCount() > 0;
    }

    @Bindable
    public String getSharedToStr() {
        if (getItem() == null) {
            return "";
        }
        // A public share takes precedence over any role; otherwise Utils turns the share role into
        // a label.
        if (getItem().isPublicShare()) {
            return App.getContext().getString(R.string.str_public_permission);
        } else {
            return Utils.getPrivateRoleString(App.getContext(), getItem().getShareRole());
        }
    }

    @Bindable
    public boolean isShowShared() {
        return getItem() != null && getItem().isShared();
    }

    @Bindable
    public String getSharedAlbumTitle() {
        if (getItem() == null) return "";
        if (getItem().isPublicShare()) {
            return App.getContext().getString(R.string.str_public_shared);
        } else {
            return App.getContext().getString(R.string.str_private_shared);
        }
    }

    @BindingAdapter("albumThumbPath")
    public static void setAlbumThumbUrl(SimpleDraweeView draweeView, String albumThumbUrl) {
        // An empty or null URL clears any earlier image and shows the placeholder colour instead
        // of leaving the previous picture.
        if (TextUtils.isEmpty(albumThumbUrl)) {
            draweeView.setImageURI("");
            draweeView.getHierarchy().setPlaceholderImage(R.color.avatarColorMe);
        } else {
            draweeView.setImageURI(albumThumbUrl);
        }
    }

    @Bindable
    public String getPersonProfileAvatar() {
        if (getItem() == null) return "";
        if (getItem().getPersonProfileItem() == null) return "";
        return getItem().getPersonProfileItem().getPhotoUrl();
    }

    /**
     * This is true whenever the avatar URL is null or empty, which includes a missing item or
     * profile, so the initial is shown in place of the photo.
     */
    @Bindable
    public boolean isShowAvatarInitail() {
        return TextUtils.isEmpty(getPersonProfileAvatar());
    }

    @Bindable
    public String getAvatarInitail() {
        if (getItem() == null) return "";
        if (getItem().getPersonProfileItem() == null) return "";
        return getItem().getPersonProfileItem().getAvatarInitial();
    }
}
