/*
 * Represents one group of images (person, concept, place, tag, shared, video and so on) as a row
 * in a FlexibleAdapter list, and holds what is needed to draw it. Items come from server group
 * value objects, from the Builder, or from a Parcel; the Parcel constructor must read fields in
 * the same order writeToParcel writes them. When bound, the row takes its title from getTitle, its
 * count text from getItemCountStr, and its cover from getSmPath. getSmPath either composes a
 * thumbnail URL or returns a status string. Callers set the show/hide and combine flags, which are
 * only read at bind time, so the row must be rebound before a change to them appears.
 */
package com.zalvono.moments.model.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.App;
import com.zalvono.moments.Common;
import com.zalvono.moments.R;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.network.vo.GeneralImageGroupVo;
import com.zalvono.moments.network.vo.ThumbnailStatus;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.ISectionable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ImageGroupItem extends AbstractFlexibleItem<ImageGroupItem.ImageGroupItemViewHolder>
        implements ISectionable<ImageGroupItem.ImageGroupItemViewHolder, CountryHeaderItem>, IHaveCover, Parcelable, Serializable {

    /**
     * Defaults to TYPE_DEFAULT, which has the same value 1 as TYPE_CONCEPT. equals, getLayoutRes
     * and getItemCountStr therefore treat the two alike.
     */
    private int type = TYPE_DEFAULT;
    private int id = 0;
    private String name = "";
    private int itemCount = 0;
    private String cacheKey = "";
    /**
     * When greater than zero, getThumbPath builds the URL from this unit id with type "unit"
     * instead of from the group id.
     */
    private int unitId = 0;
    private String country = "";
    private String countryId = "";
    /**
     * Only the value-object constructor for TYPE_PERSON reads this from the server. bindViewHolder
     * shows the hidden icon when it is false in show/hide mode.
     */
    private boolean isShow = true;
    private int cover = 0;
    /**
     * When true, getDisplayName formats a person's name through the person_name_as string instead
     * of showing it plainly.
     */
    private boolean nameAs = false;
    private String firstLevelLocale = "";
    private String secondLevelLocale = "";

    /** Show hide mode */
    private boolean isInShowHideMode = false;
    /** Combine mode */
    private boolean isInCombineMode = false;

    /** Currently selected to combine */
    private boolean isSelectedToCombine = false;

    /** Thumb status */
    protected int xlThumbStat;
    /**
     * A status of 0 means the thumbnail can be fetched; any other value makes getThumbPath return
     * a status string. These three fields are not written to the Parcel, so a restored item has
     * all three at 0.
     */
    protected int mThumbStat;
    protected int smThumbStat;

    /**
     * Passed to composeThumbUrl for every thumbnail URL. It is set by voListToItemList, the
     * Builder or the Parcel.
     */
    private String passphrase;

    /**
     * Marks the row that stands for further people. As an array index -1 is out of range, so
     * getTypeStr and getTypeNameResId fall back to entry 0 for it.
     */
    public static final int TYPE_PERSON_MORE = -1;
    public static final int TYPE_PERSON = 0;
    public static final int TYPE_CONCEPT = 1;
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_GEO = 2;
    public static final int TYPE_TAG = 3;
    public static final int TYPE_SHARED = 4;
    public static final int TYPE_VIDEO = 5;
    public static final int TYPE_RECENTLY_ADDED = 6;
    /**
     * Indexed by type value. The six entries cover types 0 through 5, so TYPE_RECENTLY_ADDED (6)
     * goes through the catch in getTypeStr and gets entry 0.
     */
    public static final String[] TYPE_STR = { "person", "concept", "geocoding", "general_tag", "shared", "video" };
    /**
     * Has seven entries, so unlike TYPE_STR it also has an entry for TYPE_RECENTLY_ADDED.
     */
    public static final int[] TYPE_NAME_RES_ID = { R.string.str_person, R.string.str_concept, R.string.str_geocoding, R.string.str_tag, R.string.str_shared_album_title, R.string.str_videos, R.string.str_recently_added };


    /**
     * Builds the placeholder row for further people with id -1 and type -1. Because equals
     * compares type, it never equals an item of another type. Its itemCount is the number put into
     * the more-people subtitle.
     */
    public static ImageGroupItem emptyMorePeopleItem(int morePeopleCount) {
        return new ImageGroupItem.Builder().type(TYPE_PERSON_MORE).id(-1).itemCount(morePeopleCount).build();
    }

    /**
     * Thumbnail state is copied only when the value object carries additional thumbnail data.
     * Otherwise all thumb statuses stay 0, and cacheKey and unitId keep their defaults. The show
     * flag and cover are read only for persons, and the locale names only for places.
     */
    public ImageGroupItem(int type, GeneralImageGroupVo vo) {
        this.type = type;

        id = vo.getId();
        name = vo.getName();
        itemCount = vo.getItemCount();
        country = vo.getCountry();
        countryId = vo.getCountryId();

        if (vo.getAdditional() != null && vo.getAdditional().getThumbnail() != null) {
            ThumbnailStatus stat = vo.getAdditional().getThumbnail();
            xlThumbStat = stat.getXl();
            mThumbStat = stat.getM();
            smThumbStat = stat.getSm();
            cacheKey = stat.getCacheKey();
            unitId = stat.getUnitId();
        }

        if (type == TYPE_PERSON) {
            isShow = vo.isShow();
            cover = vo.getCover();
        }

        if (type == TYPE_GEO) {
            firstLevelLocale = vo.getFirstLevelLocale();
            secondLevelLocale = vo.getSecondLevelLocale();
        }
    }

    /**
     * Must mirror writeToParcel field for field; changing one side means changing the other. Thumb
     * statuses, nameAs and the mode flags are not restored and keep their field defaults.
     */
    public ImageGroupItem(Parcel in) {
        type = in.readInt();
        id = in.readInt();
        name = in.readString();
        itemCount = in.readInt();
        isShow = in.readByte() != 0;
        cover = in.readInt();
        country = in.readString();
        countryId = in.readString();
        firstLevelLocale = in.readString();
        secondLevelLocale = in.readString();
        passphrase = in.readString();
        cacheKey = in.readString();
        unitId = in.readInt();
    }

    /**
     * Builder strings that were never set are null. An item built here can therefore have a null
     * name, cacheKey, country or locale, unlike the field defaults of "".
     */
    private ImageGroupItem(Builder builder) {
        type = builder.type;
        id = builder.id;
        setName(builder.name);
        setItemCount(builder.itemCount);
        xlThumbStat = builder.xlThumbStat;
        mThumbStat = builder.mThumbStat;
        smThumbStat = builder.smThumbStat;
        setCacheKey(builder.cacheKey);
        unitId = builder.unitId;
        country = builder.country;
        countryId = builder.countryId;
        isShow = builder.isShow;
        cover = builder.cover;
        setNameAs(builder.nameAs);
        firstLevelLocale = builder.firstLevelLocale;
        secondLevelLocale = builder.secondLevelLocale;
        setPassphrase(builder.passphrase);
    }

    /**
     * Identity is the pair (id, type) only, so two rows for the same group are equal even if their
     * names or counts differ. hashCode uses the same pair, which keeps the two consistent.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if(obj instanceof ImageGroupItem) {
            ImageGroupItem p = (ImageGroupItem) obj;
            isEqual = p.getId() == id && p.getType() == type;
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(id);
        builder.append(type);
        return builder.hashCode();
    }

    /******************************************************************
     * Operation functions
     *****************************************************************/

    public int getType() {
        return type;
    }

    /**
     * True only for the placeholder row made by emptyMorePeopleItem or any item built with type
     * -1.
     */
    public boolean isMorePeople() {
        return type == TYPE_PERSON_MORE;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setItemCount(int count) {
        itemCount = count;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setCacheKey(String key) {
        cacheKey = key;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setIsShow(boolean show) {
        isShow = show;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setInShowHideMode(boolean isSet) {
        isInShowHideMode = isSet;
    }

    public boolean isInShowHideMode() {
        return isInShowHideMode;
    }

    public void setInCombineMode(boolean isSet) {
        isInCombineMode = isSet;
    }

    public boolean isInCombineMode() {
        return isInCombineMode;
    }

    public int getCover() {
        return cover;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public int getUnitId() {
        return unitId;
    }

    /**
     * The cover uses size 3, the same small thumbnail that getSmPath returns.
     */
    public String getCoverUrl() {
        return getThumbPath(3);
    }

    public void setNameAs(boolean nameAs) {
        this.nameAs = nameAs;
    }

    // size 0 is M, 3 is SM, anything else is XL
    protected int getThumbStat(int size) {
        // getXlPath passes 1, which matches no case here and so reaches xlThumbStat through the
        // default branch.
        switch (size) {
            case 0:
                return mThumbStat;
            case 3:
                return smThumbStat;
            default:
                return xlThumbStat;
        }
    }

    public String getXlPath() {
        return getThumbPath(1);
    }

    public String getMPath() {
        return getThumbPath(0);
    }

    public String getSmPath() {
        return getThumbPath(3);
    }

    public String getThumbPath(int size) {
        // status 0 means the thumbnail is ready to be fetched
        if (getThumbStat(size) == 0) {
            int unitId;
            String type;
            // Example: with unitId 42 the call is composeThumbUrl(42, "unit", ...). With unitId 0,
            // a geo item with id 7 gives composeThumbUrl(7, "geocoding", ...).
            if (getUnitId() > 0) {
                unitId = getUnitId();
                type = "unit";
            } else {
                unitId = getId();
                type = ImageGroupItem.getTypeStr(getType());
            }
            return ConnectionManager.getInstance().composeThumbUrl(unitId, type, getCacheKey(), size, false, passphrase);
        }
        // For a non-zero status this returns whatever Common maps the size and status to, not a
        // URL. bindViewHolder tells these apart by the substrings broken or converting.
        return Common.getThumbStatusStrByInt(size, getThumbStat(size));
    }

    /**
     * For persons, nameAs is checked before the empty-name check, so a nameAs person with an empty
     * name still gets the formatted string. For places, the most specific non-empty locale wins:
     * second level, then first level, then the raw name. Every other type returns name unchanged.
     */
    public String getDisplayName() {
        if (getType() == ImageGroupItem.TYPE_PERSON) {
            if (nameAs) {
                return String.format(App.getContext().getString(R.string.person_name_as), name);
            } else if (TextUtils.isEmpty(name))  {
                return App.getContext().getString(R.string.title_who_in_person_group);
            } else {
                return getName();
            }
        } else if (getType() == ImageGroupItem.TYPE_GEO) {
            if (!TextUtils.isEmpty(secondLevelLocale)) {
                return secondLevelLocale;
            } else if (!TextUtils.isEmpty(firstLevelLocale)) {
                return firstLevelLocale;
            } else {
                return getName();
            }
        }

        return name;
    }

    /**
     * An out-of-range index, including -1, throws ArrayIndexOutOfBoundsException. The catch turns
     * that into entry 0.
     */
    public static String getTypeStr(int type) {
        try {
            return ImageGroupItem.TYPE_STR[type];
        } catch (Exception e)  {
            return ImageGroupItem.TYPE_STR[0];
        }
    }

    public static int getTypeNameResId(int type) {
        try {
            return ImageGroupItem.TYPE_NAME_RES_ID[type];
        } catch (Exception e)  {
            return ImageGroupItem.TYPE_NAME_RES_ID[0];
        }
    }

    /**
     * Each value object becomes one item of the given type, in list order; an empty list gives an
     * empty list.
     */
    public static List<ImageGroupItem> voListToItemList(int type, List<GeneralImageGroupVo> voList) {
        List<ImageGroupItem> list = new ArrayList<>();
        for (GeneralImageGroupVo vo : voList) {
            list.add(new ImageGroupItem(type, vo));
        }
        return list;
    }

    /**
     * Same as the overload above, but the passphrase is assigned directly to each item's field.
     */
    public static List<ImageGroupItem> voListToItemList(int type, List<GeneralImageGroupVo> voList, String passphrase) {
        List<ImageGroupItem> list = new ArrayList<>();
        for (GeneralImageGroupVo vo : voList) {
            ImageGroupItem item = new ImageGroupItem(type, vo);
            item.passphrase = passphrase;
            list.add(item);
        }
        return list;
    }

    /*****************************************************************
     * Android functions
     *****************************************************************/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor. passphrase and cacheKey may be null,
        // which writeString accepts.
        dest.writeInt(type);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(itemCount);
        dest.writeByte((byte) (isShow ? 1 : 0));
        dest.writeInt(cover);
        dest.writeString(country);
        dest.writeString(countryId);
        dest.writeString(firstLevelLocale);
        dest.writeString(secondLevelLocale);
        dest.writeString(passphrase);
        dest.writeString(cacheKey);
        dest.writeInt(unitId);
    }

    public static final Creator<ImageGroupItem> CREATOR = new Creator<ImageGroupItem>() {
        @Override
        public ImageGroupItem createFromParcel(Parcel source) {
            return new ImageGroupItem(source);
        }

        @Override
        public ImageGroupItem[] newArray(int size) {
            return new ImageGroupItem[size];
        }
    };

    /*****************************************************************
     * Flexible functions
     *****************************************************************/

    @Override
    public int getLayoutRes() {
        // Persons and the more-people row have their own layouts, and all other types share
        // item_image_group. Each layout must hold the three views that the binding requires.
        if (type == TYPE_PERSON) {
            return R.layout.item_person_group;
        } else if (type == TYPE_PERSON_MORE) {
            return R.layout.item_person_more_group;
        } else {
            return R.layout.item_image_group;
        }
    }

    @Override
    public ImageGroupItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ImageGroupItemViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ImageGroupItemViewHolder holder, int position, List payloads) {
        SimpleDraweeView ivThumbImage = holder.ivThumbImage;
        TextView tvGroupName = holder.tvGroupName;
        TextView tvItemCount = holder.tvItemCount;
        ImageView ivShowHideIcon = holder.ivShowHideIcon;
        ImageView ivPeopleCheckIcon = holder.ivPeopleCheckIcon;

        tvGroupName.setText(getTitle());

        tvItemCount.setText(getItemCountStr());

        // The small thumbnail path is either a URL or a status string. A status containing broken
        // or converting gets a centered status icon on a background; anything else is loaded by
        // Fresco and center-cropped.
        String coverPath = getSmPath();

        if (coverPath.contains("broken") || coverPath.contains("converting")) {
            ivThumbImage.setBackgroundResource(R.drawable.album_item_background);
            ivThumbImage.setImageResource(Common.getThumbStatusResId(coverPath));
            ivThumbImage.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(coverPath)
                    .setAutoPlayAnimations(true)
                    .build();
            ivThumbImage.setController(controller);
            // The scale type and image are set in both branches because a recycled holder may
            // still carry the previous item's state.
            ivThumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // The two icons are found with findViewById and are null in a layout that lacks them. They
        // are touched only for person rows.
        if (type == ImageGroupItem.TYPE_PERSON) {
            if (isInShowHideMode() && !isShow()) {
                ivShowHideIcon.setVisibility(View.VISIBLE);
            } else {
                ivShowHideIcon.setVisibility(View.GONE);
            }

            // The check icon appears only while combine mode is on and this person is selected.
            if (isInCombineMode() && isSelectedToCombine()) {
                ivPeopleCheckIcon.setVisibility(View.VISIBLE);
            } else {
                ivPeopleCheckIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The three annotated fields are filled by ButterKnife.bind; the other views are found with
     * findViewById and may be absent.
     */
    static class ImageGroupItemViewHolder extends RecyclerView.ViewHolder {
        View container;
        @BindView(R.id.thumb_image)
        SimpleDraweeView ivThumbImage;
        @BindView(R.id.group_name)
        TextView tvGroupName;
        @BindView(R.id.group_item_count)
        TextView tvItemCount;

        ImageView ivShowHideIcon;
        ImageView ivPeopleCheckIcon;

        public ImageGroupItemViewHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView);

            // Must run before the click listener below, because ivThumbImage stays null until
            // binding fills it.
            ButterKnife.bind(this, itemView);

            container = itemView.findViewById(R.id.item_container);
            // item_container is looked up optionally. When present, its content is clipped to its
            // outline.
            if(container != null) {
                container.setClipToOutline(true);
            }

            ivShowHideIcon = itemView.findViewById(R.id.show_hide_icon);

            ivPeopleCheckIcon = itemView.findViewById(R.id.people_check_icon);

            // Only the thumbnail is clickable. The position is read at click time, so it reflects
            // where the row is now.
            ivThumbImage.setOnClickListener(v -> {
                if (adapter.mItemClickListener != null) {
                    adapter.mItemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }

    }

    public String getTitle() {
        if (isMorePeople()) {
            // The more-people row always shows the more string and ignores its own name.
            return App.getContext().getString(R.string.more);
        } else {
            return getDisplayName();
        }
    }

    public String getItemCountStr() {
        if (isMorePeople()) {
            // Example: for a person row with itemCount 12, {0} in str_photo_count becomes "12".
            // Tag, shared and video rows instead pass 12 to String.format with
            // subtitle_items_in_group.
            return App.getContext().getString(R.string.subtitle_in_more_people).replace("{0}", String.valueOf(getItemCount()));
        } else if (getType() == ImageGroupItem.TYPE_PERSON || getType() == ImageGroupItem.TYPE_DEFAULT || getType() == ImageGroupItem.TYPE_GEO) {
            return App.getContext().getString(R.string.str_photo_count).replace("{0}", String.valueOf(getItemCount()));
        } else {
            return String.format(App.getContext().getString(R.string.subtitle_items_in_group), getItemCount());
        }
    }

    public void setSelectedToCombine(boolean isSet) {
        isSelectedToCombine = isSet;
    }

    public boolean isSelectedToCombine() {
        return isSelectedToCombine;
    }

    /*****************************************************************
     * ISectionable functions
     *****************************************************************/

    @Override
    public void setHeader(CountryHeaderItem header) {
        // Do not need to set header
    }

    @Override
    public CountryHeaderItem getHeader() {
        // A new header is built from country and countryId on every call. Since setHeader ignores
        // its argument, the header always follows these two fields.
        return CountryHeaderItem.getCountryHeader(country, countryId);
    }

    public String getFirstLevelLocale() {
        return firstLevelLocale;
    }

    public String getSecondLevelLocale() {
        return secondLevelLocale;
    }

    /*****************************************************************
     * Builder
     *****************************************************************/

    public static final class Builder {
        /**
         * Defaults match the item for type and isShow. Strings left unset stay null and numbers
         * stay 0, and a thumb status of 0 means getThumbPath composes a URL.
         */
        private int type = TYPE_DEFAULT;
        private int id;
        private String name;
        private int itemCount;
        private int xlThumbStat;
        private int mThumbStat;
        private int smThumbStat;
        private String cacheKey;
        private int unitId;
        private String country;
        private String countryId;
        private boolean isShow = true;
        private int cover;
        private boolean nameAs = false;
        private String firstLevelLocale;
        private String secondLevelLocale;
        private String passphrase;

        public Builder() {
        }

        public Builder type(int val) {
            type = val;
            return this;
        }

        public Builder id(int val) {
            id = val;
            return this;
        }

        public Builder name(String val) {
            name = val;
            return this;
        }

        public Builder itemCount(int val) {
            itemCount = val;
            return this;
        }

        public Builder xlThumbStat(int val) {
            xlThumbStat = val;
            return this;
        }

        public Builder mThumbStat(int val) {
            mThumbStat = val;
            return this;
        }

        public Builder smThumbStat(int val) {
            smThumbStat = val;
            return this;
        }

        public Builder cacheKey(String val) {
            cacheKey = val;
            return this;
        }

        public Builder unitId(int val) {
            unitId = val;
            return this;
        }

        public Builder country(String val) {
            country = val;
            return this;
        }

        public Builder countryId(String val) {
            countryId = val;
            return this;
        }

        public Builder isShow(boolean val) {
            isShow = val;
            return this;
        }

        public Builder cover(int val) {
            cover = val;
            return this;
        }

        public Builder nameAs(boolean val) {
            nameAs = val;
            return this;
        }

        public Builder firstLevelLocale(String val) {
            firstLevelLocale = val;
            return this;
        }

        public Builder secondLevelLocale(String val) {
            secondLevelLocale = val;
            return this;
        }

        public Builder passphrase(String val) {
            passphrase = val;
            return this;
        }


        /**
         * Each call creates a new item from the current values, so one Builder can produce several
         * items.
         */
        public ImageGroupItem build() {
            return new ImageGroupItem(this);
        }
    }
}
