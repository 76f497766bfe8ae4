/*
 * Models one photo or video in a timeline grid: it holds server metadata (ids, thumbnail readiness
 * per size, cache key, dates and type flags) and turns it into thumbnail and original-file URLs,
 * date header ids and titles, and a bound grid cell. Items are built from server value objects
 * through ImageItemFromVo and the Builder, or restored from a Parcel, whose read order must mirror
 * writeToParcel field for field. The flexible adapter calls createViewHolder and then
 * bindViewHolder. Binding uses the server thumbnail, or, when the server reports it broken or
 * converting, asks ImageModel for a local file on an IO scheduler and applies it on the UI thread.
 */
package com.zalvono.moments.model.item;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.zalvono.moments.App;
import com.zalvono.moments.Common;
import com.zalvono.moments.R;
import com.zalvono.moments.adapter.TimelineAdapter;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.model.ThumbCacheManager;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.network.vo.ImageVo;
import com.zalvono.moments.upload.ToggleImageView;
import com.zalvono.moments.util.CacheUtils;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.Utils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.ISectionable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Equality and hashing use only the server id. The sectionable header link is held in memory and
 * is not written to the parcel.
 */
public class ImageItem extends AbstractFlexibleItem<ImageItem.FTimelineViewHolder>
        implements Parcelable, ISectionable<ImageItem.FTimelineViewHolder, TimelineHeaderItem>, IHaveCover {

    private static final String LOG_TAG = ImageItem.class.getSimpleName();

    /**
     * Id value that getPath treats as "no server copy": for such items it returns the raw local
     * path instead of composing a URL.
     */
    public static int ITEM_ID_LOCAL = -1;

    private TimelineHeaderItem header;

    private int id = ITEM_ID_LOCAL;

    /**
     * When greater than zero, getThumbPath builds thumbnail URLs from this id with item type
     * "unit" instead of from the item id.
     */
    private int unitId = 0;

    private String fileName;

    /**
     * Type codes map to and from the server strings through getImageTypeIntByStr and
     * getImageTypeStrByInt; unknown strings become TYPE_OTHER.
     */
    public static final int TYPE_OTHER = -1;
    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_360_PHOTO = 2;
    public static final int TYPE_360_VIDEO = 3;
    public static final int TYPE_BURST = 4;
    public static final int TYPE_LIVE = 5;
    public static final int TYPE_PANORAMA = 6;

    /**
     * setSRStatus stores HR or SR as given and folds every other input to LR.
     */
    public static final int RES_STATUS_LR = 0;
    public static final int RES_STATUS_HR = 1;
    public static final int RES_STATUS_SR = 2;

    /**
     * Positions and counts within the timeline groups are set by callers and carried through the
     * parcel; this class does not compute them.
     */
    private int indexInYearGroup = 0;
    private int indexInMonthGroup = 0;
    private int indexInDayGroup = 0;

    private int yearDisplayIndex = 0;
    private int itemCountByYear = 0;
    private int itemCountByDay = 0;

    private int type;

    private long duration;
    private boolean togglable = true;

    /**
     * Not part of the parcel layout, so an item restored from a Parcel starts at 0
     * (RES_STATUS_LR).
     */
    private int srStatus = 0;

    /**
     * Readiness of each thumbnail size. 0 means ready and yields a URL; any other value makes
     * getThumbPath return a status string from Common instead.
     */
    private int xlThumbStat;
    private int mThumbStat;
    private int smThumbStat;

    private String cacheKey;
    private boolean forSmart;
    private boolean isInTeamLib;
    private boolean enhancementApplied;
    private boolean isLocalPathValid;
    private boolean discoverApplied;

    private ImageInfoItem imageInfoItem;
    private long thumbMTime = 0;

    private String passphrase;
    /**
     * Set only from a Parcel here; getPath returns it unchanged for items whose id is
     * ITEM_ID_LOCAL.
     */
    private String path;
    private long dateAddedLong;
    private DateItem dateAddedItem;
    private String storagePlace;

    private long indexedTime;
    private DateItem indexedTimeItem;

    private Address address;
    private int liveType;

    /**
     * getType compares orientation with orientationOriginal to decide whether a live item has been
     * rotated.
     */
    private int orientation = 1;
    private int orientationOriginal = 1;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Swapping two reads of the same
     * kind, such as two ints, would not fail but would silently put values in the wrong fields.
     */
    public ImageItem(Parcel in) {
        id = in.readInt();
        fileName = in.readString();
        path = in.readString();
        storagePlace = in.readString();

        dateAddedLong = in.readLong();
        dateAddedItem = in.readParcelable(DateItem.class.getClassLoader());
        setIndexInYearGroup(in.readInt());
        setIndexInMonthGroup(in.readInt());
        setIndexInDayGroup(in.readInt());
        setYearDisplayIndex(in.readInt());
        setItemCountByYear(in.readInt());
        setItemCountByDay(in.readInt());

        duration = in.readLong();
        indexedTime = in.readLong();
        indexedTimeItem = in.readParcelable(DateItem.class.getClassLoader());
        type = in.readInt();

        xlThumbStat = in.readInt();
        mThumbStat = in.readInt();
        smThumbStat = in.readInt();
        cacheKey = in.readString();

        address = in.readParcelable(Address.class.getClassLoader());
        passphrase = in.readString();
        thumbMTime = in.readLong();
        forSmart = in.readByte() != 0;
        togglable = in.readByte() != 0;
        unitId = in.readInt();
        isInTeamLib = in.readByte() != 0;
        enhancementApplied = in.readByte() != 0;
        discoverApplied = in.readByte() != 0;
        liveType = in.readInt();
        orientation = in.readInt();
        orientationOriginal = in.readInt();
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    /**
     * Copies builder values. The Boolean enhancementApplied and discoverApplied are unboxed here,
     * so a null passed to the builder throws NullPointerException. The builder's own defaults,
     * such as togglable false and orientation 0, replace this class's field initialisers.
     */
    private ImageItem(Builder b) {
        id = b.id;
        fileName = b.fileName;
        dateAddedLong = b.dateAddedLong;
        dateAddedItem = b.dateAddedItem;
        type = b.type;
        storagePlace = b.storagePlace;

        xlThumbStat = b.xlThumbStat;
        mThumbStat = b.mThumbStat;
        smThumbStat = b.smThumbStat;
        cacheKey = b.cacheKey;
        setPassphrase(b.passphrase);

        indexedTime = b.indexedTime;
        indexedTimeItem = b.indexedTimeItem;
        duration = b.duration;
        address = b.address;

        setTogglable(b.togglable);
        srStatus = b.srStatus;
        thumbMTime = b.thumbMTime;
        setForSmart(b.forSmart);
        setInTeamLib(b.isInTeamLib);
        setEnhancementApplied(b.enhancementApplied);
        setDiscoverApplied(b.discoverApplied);

        liveType = b.liveType;
        orientation = b.orientation;
        orientationOriginal = b.orientationOriginal;
    }

    /**
     * Assumes vo.getAdditional() and its thumbnail status are non-null, since each is dereferenced
     * directly. date() derives dateAddedItem from the taken time as is, while indexedTime()
     * divides by 1000 first. For example, an indexed time of 1500000000000 becomes
     * DateItem(1500000000).
     */
    public static ImageItem ImageItemFromVo(ImageVo vo, boolean forSmart) {
        Builder b = new Builder();
        b.id(vo.getId())
        .fileName(vo.getFileName())
        .date(vo.getTime())
        .type(vo.getType())
        .storagePlace(vo.getStoragePlace())
        .xlThumbStat(vo.getAdditional().getThumbnailStatus().getXl())
        .mThumbStat(vo.getAdditional().getThumbnailStatus().getM())
        .smThumbStat(vo.getAdditional().getThumbnailStatus().getSm())
        .cacheKey(vo.getAdditional().getThumbnailStatus().getCacheKey())
        .address(vo.getAdditional().getAddress())
        .duration(vo.getAdditional().getDuration())
        .indexedTime(vo.getIndexedTime())
        .thumbMTime(vo.getAdditional().getThumbMTtime())
        .forSmart(forSmart)
        .togglable(true)
        .inTeamLib(vo.isInTeamLib())
        .enhancementApplied(vo.isEnhancementApplied())
        .discoverApplied(vo.isDiscoverApplied())
        .liveType(vo.getLiveType())
        .orientation(vo.getAdditional().getOrientation())
        .orientationOriginal(vo.getAdditional().getOrientationOriginal());

        return b.build();
    }

    /**
     * The write order defines the parcel layout that the Parcel constructor reads back. Any field
     * added here must be read at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        dest.writeInt(id);
        dest.writeString(fileName);
        dest.writeString(path);
        dest.writeString(storagePlace);

        dest.writeLong(dateAddedLong);
        dest.writeParcelable(dateAddedItem, parcelableFlags);
        dest.writeInt(getIndexInYearGroup());
        dest.writeInt(getIndexInMonthGroup());
        dest.writeInt(getIndexInDayGroup());
        dest.writeInt(getYearDisplayIndex());
        dest.writeInt(itemCountByYear);
        dest.writeInt(itemCountByDay);

        dest.writeLong(duration);
        dest.writeLong(indexedTime);
        dest.writeParcelable(indexedTimeItem, parcelableFlags);
        dest.writeInt(type);

        dest.writeInt(xlThumbStat);
        dest.writeInt(mThumbStat);
        dest.writeInt(smThumbStat);
        dest.writeString(cacheKey);

        dest.writeParcelable(address, parcelableFlags);
        dest.writeString(passphrase);
        dest.writeLong(thumbMTime);
        dest.writeByte((byte) (forSmart ? 1 : 0));
        dest.writeByte((byte) (togglable ? 1 : 0));
        dest.writeInt(unitId);
        dest.writeByte((byte) (isInTeamLib ? 1 : 0));
        dest.writeByte((byte) (enhancementApplied ? 1 : 0));
        dest.writeByte((byte) (discoverApplied ? 1 : 0));
        dest.writeInt(liveType);
        dest.writeInt(orientation);
        dest.writeInt(orientationOriginal);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    // 1 = XL thumbnail, 0 = M thumbnail, 2 = original file
    @Nullable
    public String getPath(int pb, boolean withSID) {
        // Local items ignore pb. For server items, pb 1 gives the XL thumbnail, 0 the M thumbnail
        // and 2 the original file. Any other pb, including 3, which getSmPath uses, returns an
        // empty string.
        if (id == ITEM_ID_LOCAL) {
            return path;
        } else if (1 == pb) {
            return getXlPath(withSID);
        } else if (0 == pb) {
            return getMPath(withSID);
        } else if (2 == pb) {
            return getOriginalPath();
        }
        return "";
    }

    /**
     * Unlike getPath, 3 selects the small size here. Any other code, including 2 for the original,
     * falls back to the XL status.
     */
    private int getThumbStat(int pb) {
        switch (pb) {
            case 1:
                return xlThumbStat;
            case 0:
                return mThumbStat;
            case 3:
                return smThumbStat;
        }
        return xlThumbStat;
    }

    public String getXlPath(boolean withSID) {
        return getThumbPath(1, withSID);
    }

    public String getMPath(boolean withSID) {
        return getThumbPath(0, withSID);
    }

    public String getSmPath(boolean withSID) {
        return getThumbPath(3, withSID);
    }

    /**
     * Takes the same size codes as getThumbStat, so an unknown code reports the XL thumbnail's
     * readiness.
     */
    public boolean isThumbReady(final int thumbType) {
        return getThumbStat(thumbType) == 0;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /**
     * Returns either a URL or a status string. bindViewHolder relies on the status text containing
     * "broken" or "converting" to choose its local-file fallback.
     */
    private String getThumbPath(final int thumbType, boolean withSID) {
        int thumbStat = getThumbStat(thumbType);
        if (thumbStat == 0) {
            String urlId;
            String itemType;
            // The chosen id becomes a string and is parsed back to an int for composeThumbUrl. For
            // example, unitId 12 gives "12", then 12 with type "unit".
            if(getUnitId() > 0) {
                urlId = getUnitId() + "";
                itemType = "unit";
            } else {
                urlId = getId() + "";
                itemType = "item";
            }
            return ConnectionManager.getInstance().composeThumbUrl(Integer.parseInt(urlId), itemType, getCacheKey(), thumbType, withSID, isInTeamLib, passphrase);
        } else {
            return Common.getThumbStatusStrByInt(thumbType, thumbStat);
        }
    }

    /**
     * Always uses the item id, even when unitId is set, and passes the passphrase along as
     * thumbnail URLs do.
     */
    public String getOriginalPath() {
        return ConnectionManager.getInstance().composeOriginalUrl(getId(), getCacheKey(), passphrase);
    }

    /**************************************
     *  IHaveCover interface methods
     **************************************/
    @Override
    public String getCoverUrl() {
        // Uses the small thumbnail without SID. While that size is not ready, this is a status
        // string rather than a URL.
        return getSmPath(false);
    }

    /**
     * Builds the thumbnail URL with withSID false, so the cache file path does not depend on
     * whatever SID composeThumbUrl would add.
     */
    public String getCacheFilePath(final int thumbType, final String originIP) {
        String thumbUrl = getThumbUrl(thumbType, false);
        return CacheUtils.getCacheFilePath(thumbUrl, originIP);
    }

    /**
     * Same size mapping as getPath without the local-item branch, so a local item still gets a
     * server URL built from id -1.
     */
    @Nullable
    private String getThumbUrl(final int pb, boolean withSID) {
        if (1 == pb) {
            return getXlPath(withSID);
        } else if (0 == pb) {
            return getMPath(withSID);
        } else if (2 == pb) {
            return getOriginalPath();
        } else {
            return "";
        }
    }

    public String getFileName() {
        return fileName;
    }

    public long getDateAddedLong() {
        return dateAddedLong;
    }

    public DateItem getDateAddedItem() {
        return dateAddedItem;
    }

    /**
     * Returns the stored type, whereas getType may rewrite live items.
     */
    public int getRealType() {
        return type;
    }

    /**
     * A live item counts as a plain photo once it is enhanced or rotated; otherwise it reports its
     * liveType. For example, type 5 with orientation 6 and original 1 gives TYPE_PHOTO, and with
     * both orientations 1 it gives liveType.
     */
    public int getType() {
        if (type == ImageItem.TYPE_LIVE) {
            if (isEnhancementApplied() || getOrientation() != getOrientationOriginal()) {
                return ImageItem.TYPE_PHOTO;
            } else {
                return getLiveType();
            }
        }
        return type;
    }

    /**
     * Relies on getType, so a live item whose liveType is TYPE_VIDEO is treated as a video here.
     */
    public boolean isVideo() {
        int itemType = getType();
        return itemType == TYPE_VIDEO || itemType == TYPE_360_VIDEO;
    }

    public boolean is360() {
        int itemType = getType();
        return itemType == TYPE_360_PHOTO || itemType == TYPE_360_VIDEO;
    }

    public int getLiveType() {
        return liveType;
    }

    /**
     * Matches any name whose last three letters are "gif", such as "mygif" with no dot. isGif
     * below needs a real extension. Both throw if fileName is null.
     */
    public boolean isGifFormat() {
        return fileName.toLowerCase().endsWith("gif");
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public ImageInfoItem getImageInfoItem() {
        return imageInfoItem;
    }

    public Address getAddress() {
        return address;
    }

    public long getDuration() {
        return duration;
    }

    public long getIndexedTime() {
        return indexedTime;
    }

    public DateItem getIndexedTimeItem() {
        return indexedTimeItem;
    }

    public long getThumbMTime() {
        return thumbMTime;
    }


    /**
     * A switch on a null String throws NullPointerException, so callers must pass a non-null
     * typeStr.
     */
    public static int getImageTypeIntByStr(String typeStr) {
        switch(typeStr) {
            case "photo":
                return TYPE_PHOTO;
            case "video":
                return TYPE_VIDEO;
            case "photo360":
                return TYPE_360_PHOTO;
            case "video360":
                return TYPE_360_VIDEO;
            case "burst":
                return TYPE_BURST;
            case "live":
                return TYPE_LIVE;
            case "panorama":
                return TYPE_PANORAMA;
        }
        return TYPE_OTHER;
    }

    public String getTakenMonthStr() {
        // Joins the year and month integers with no padding, so March 2021 gives "2021/3" if
        // getMonth returns 3.
        return getDateAddedItem().getYear() + "/" + getDateAddedItem().getMonth();
    }

    // view modes: 1 = year, 2 = month, otherwise day
    public String getDateTitle(final int dayViewMode) {
        // Mode 1 gives a year title, mode 2 a year-month title, and any other value a full date
        // title.
        String dateTitle;
        switch(dayViewMode) {
            case 1:
                dateTitle = getDateAddedItem().getYearTitle();
                break;
            case 2:
                dateTitle = getDateAddedItem().getYearMonthTitle();
                break;
            default:
                dateTitle = getDateAddedItem().getFullDateTitle();
        }
        return dateTitle;
    }
    public String getRecentlyAddedTitle() {
        return getIndexedTimeItem().getFullDateTitle();
    }

    /**
     * Mode 2 and every other value produce the same year-and-month text, so only mode 1 differs.
     */
    public String getBubbleTitle(final int dayViewMode) {
        String dateTitle;
        switch(dayViewMode) {
            case 1:
                dateTitle = getDateAddedItem().getYearTitle();
                break;
            case 2:
                dateTitle = getDateAddedItem().getYearTitle() + " | " + getDateAddedItem().getMonthTitle();
                break;
            default:
                dateTitle = getDateAddedItem().getYearTitle() + " | " + getDateAddedItem().getMonthTitle();
        }
        return dateTitle;
    }
    public String getAddedTimeBubbleTitle() {
        return getIndexedTimeItem().getYearTitle() + " | " + getIndexedTimeItem().getMonthTitle();
    }

    /**
     * Day mode uses code 3, which is not 1 or 2, so getHeaderId falls through to the full-date
     * encoding.
     */
    public int getDayId() {
        return getDayId(false);
    }

    public int getDayId(boolean isFromRecentlyAdded) {
        if (isFromRecentlyAdded) {
            return getRecentlyAddedHeaderId();
        } else {
            return getHeaderId(3);
        }
    }

    /**
     * Packs the date into one decimal integer that all items of a group share. For 7 March 2021,
     * mode 1 gives 2021, mode 2 gives 202103 and the default gives 20210307. Month and day stay
     * below 100, so the encodings do not collide.
     */
    public int getHeaderId(final int dayViewMode) {
        int headerId;
        switch(dayViewMode) {
            case 1:
                headerId = getDateAddedItem().getYear();
                break;
            case 2:
                headerId = getDateAddedItem().getYear() * 100 + getDateAddedItem().getMonth();
                break;
            default:
                headerId = getDateAddedItem().getYear() * 10000 + getDateAddedItem().getMonth() * 100 + getDateAddedItem().getDay();
        }
        return headerId;
    }

    /**
     * Same day encoding as getHeaderId's default branch, but taken from the indexed time instead
     * of the taken date.
     */
    public int getRecentlyAddedHeaderId() {
        return getIndexedTimeItem().getYear() * 10000 + getIndexedTimeItem().getMonth() * 100 + getIndexedTimeItem().getDay();
    }

    public int getIndexInYearGroup() {
        return indexInYearGroup;
    }

    public void setIndexInYearGroup(int indexInYearGroup) {
        this.indexInYearGroup = indexInYearGroup;
    }

    public int getIndexInMonthGroup() {
        return indexInMonthGroup;
    }

    public void setIndexInMonthGroup(int indexInMonthGroup) {
        this.indexInMonthGroup = indexInMonthGroup;
    }

    public int getIndexInDayGroup() {
        return indexInDayGroup;
    }

    public void setIndexInDayGroup(int indexInDayGroup) {
        this.indexInDayGroup = indexInDayGroup;
    }

    public int getYearDisplayIndex() {
        return yearDisplayIndex;
    }

    public void setYearDisplayIndex(int yearDisplayIndex) {
        this.yearDisplayIndex = yearDisplayIndex;
    }

    public int getItemCountByYear() {
        return itemCountByYear;
    }

    /**
     * Counts start at 0 and are built up by callers one item at a time; nothing here resets them.
     */
    public void incItemCountByYear() {
        this.itemCountByYear++;
    }

    public void setItemCountByYear(int itemCountByYear) {
        this.itemCountByYear = itemCountByYear;
    }

    public int getItemCountByDay() {
        return itemCountByDay;
    }

    public void incItemCountByDay() {
        this.itemCountByDay++;
    }

    public void setItemCountByDay(int itemCountByDay) {
        this.itemCountByDay = itemCountByDay;
    }

    public boolean isTogglable() {
        return togglable;
    }

    public void setTogglable(boolean togglable) {
        this.togglable = togglable;
    }

    public int getSRStatus() {
        return srStatus;
    }

    /**
     * Any value other than HR or SR, including negatives, is stored as LR.
     */
    public void setSRStatus(int srStatus) {
        switch (srStatus) {
            case RES_STATUS_HR:
                this.srStatus = RES_STATUS_HR;
                break;
            case RES_STATUS_SR:
                this.srStatus = RES_STATUS_SR;
                break;
            default:
                this.srStatus = RES_STATUS_LR;
                break;
        }

    }

    public String getStoragePlace() {
        return storagePlace;
    }

    public boolean isForSmart() {
        return forSmart;
    }

    public void setForSmart(boolean forSmart) {
        this.forSmart = forSmart;
    }

    public boolean isInTeamLib() {
        return isInTeamLib;
    }

    public void setInTeamLib(boolean inTeamLib) {
        isInTeamLib = inTeamLib;
    }

    public boolean isEnhancementApplied() {
        return enhancementApplied;
    }

    public void setEnhancementApplied(boolean enhancementApplied) {
        this.enhancementApplied = enhancementApplied;
    }

    public boolean isDiscoverApplied() {
        return discoverApplied;
    }

    public void setDiscoverApplied(boolean discoverApplied) {
        this.discoverApplied = discoverApplied;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientationOriginal() {
        return orientationOriginal;
    }

    public void setOrientationOriginal(int orientationOriginal) {
        this.orientationOriginal = orientationOriginal;
    }

    /**
     * Keeps items from every storage place.
     */
    public static List<ImageItem> voListToImageList(List<ImageVo> voList, boolean forSmart) {
        return voListToImageList(voList, forSmart, true);
    }

    public static List<ImageItem> voListToImageList(List<ImageVo> voList, boolean forSmart, boolean showDriveItem) {
        List<ImageItem> imageItemList = new ArrayList<>();
        for (ImageVo vo : voList) {

            // Calls equals on vo.getStoragePlace(), so a null storage place throws even when
            // showDriveItem is true. When showDriveItem is false, only items stored in "photo" are
            // kept.
            if (vo.getStoragePlace().equals("photo") || showDriveItem) {

                ImageItem item = ImageItem.ImageItemFromVo(vo, forSmart);
                imageItemList.add(item);
            }
        }
        return imageItemList;
    }

    /**
     * The passphrase is set directly after building, because ImageItemFromVo does not pass one.
     * Items are never filtered here, unlike voListToImageList.
     */
    public static List<ImageItem> voListToImageListInSharedWithMe(List<ImageVo> voList, String passphrase) {
        List<ImageItem> list = new ArrayList<>();
        for (ImageVo vo : voList) {
            ImageItem item = ImageItem.ImageItemFromVo(vo, false);
            item.imageInfoItem = new ImageInfoItem(vo, passphrase);
            item.passphrase = passphrase;
            list.add(item);
        }
        return list;
    }

    /**
     * Fields not set keep Java defaults (0, false, null). Those values, not ImageItem's
     * initialisers, are what the private constructor copies.
     */
    public static final class Builder {
        private Address address;
        private long dateAddedLong;
        private long duration;
        private String fileName;
        private long indexedTime;
        private int id;
        private int srStatus;
        private String cacheKey;
        private String passphrase;
        private String storagePlace;
        private boolean togglable;
        private boolean forSmart;
        private boolean isInTeamLib;
        /**
         * Boxed so that it can take the value from the vo, but it must never be null, because the
         * item constructor unboxes it.
         */
        private Boolean enhancementApplied = false;
        private Boolean discoverApplied = false;
        private DateItem indexedTimeItem;
        private DateItem dateAddedItem;
        private long thumbMTime;
        private int mThumbStat;
        private int smThumbStat;
        private int type;
        private int unitId = 0;
        private int xlThumbStat;
        private int liveType;
        private int orientation;
        private int orientationOriginal;

        public Builder() {
        }

        public Builder id(int val) {
            id = val;
            return this;
        }

        public Builder fileName(String val) {
            fileName = val;
            return this;
        }

        /**
         * Sets both the raw value and its DateItem. dateAddedLong and dateAddedItem set only one,
         * so using one of them alone can leave the other out of step.
         */
        public Builder date(long val) {
            dateAddedLong = val;
            dateAddedItem = new DateItem(val);
            return this;
        }

        public Builder dateAddedLong(long val) {
            dateAddedLong = val;
            return this;
        }

        public Builder dateAddedItem(DateItem val) {
            dateAddedItem = val;
            return this;
        }

        public Builder type(int val) {
            type = val;
            return this;
        }

        public Builder storagePlace(String val) {
            storagePlace = val;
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

        public Builder passphrase(String val) {
            passphrase = val;
            return this;
        }

        /**
         * Divides by 1000 before building the DateItem, unlike date(), which uses its value
         * unscaled.
         */
        public Builder indexedTime(long val) {
            indexedTime = val;
            indexedTimeItem = new DateItem(indexedTime / 1000);
            return this;
        }


        public Builder indexedTimeItem(DateItem val) {
            indexedTimeItem = val;
            return this;
        }

        public Builder duration(long val) {
            duration = val;
            return this;
        }

        public Builder address(Address val) {
            address = val;
            return this;
        }

        public Builder togglable(boolean val) {
            togglable = val;
            return this;
        }

        public Builder srStatus(int val) {
            srStatus = val;
            return this;
        }

        public Builder thumbMTime(long val) {
            thumbMTime = val;
            return this;
        }

        public Builder forSmart(boolean forSmart) {
            this.forSmart = forSmart;
            return this;
        }

        public Builder inTeamLib(boolean isInTeamLib) {
            this.isInTeamLib = isInTeamLib;
            return this;
        }

        public Builder enhancementApplied(Boolean val) {
            enhancementApplied = val;
            return this;
        }

        public Builder discoverApplied(Boolean val) {
            discoverApplied = val;
            return this;
        }

        public Builder liveType(int val) {
            liveType = val;
            return this;
        }

        public Builder orientation(int val) {
            orientation = val;
            return this;
        }

        public Builder orientationOriginal(int val) {
            orientationOriginal = val;
            return this;
        }

        public ImageItem build() {
            return new ImageItem(this);
        }
    }

    /**
     * Compares server ids only. All local items share id -1, so any two local items compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ImageItem && ((ImageItem) o).getId() == getId();
    }

    /**
     * Hashes only the id, consistent with equals.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(id);
        return builder.hashCode();
    }

    @Override
    public TimelineHeaderItem getHeader() {
        return header;
    }

    @Override
    public void setHeader(TimelineHeaderItem header) {
        this.header = header;
    }

    /**
     * Layout inflated for every cell. It must contain each view ID that FTimelineViewHolder binds.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.item_timeline_photo;
    }

    @Override
    public FTimelineViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new FTimelineViewHolder(view, adapter);
    }

    /**
     * Reads the item at position from the adapter rather than using this. It requires the adapter
     * to be a TimelineAdapter, because it casts for the view mode and selection state.
     */
    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, FTimelineViewHolder holder, int position, List payloads) {
        ImageItem item = (ImageItem) adapter.getItem(position);
        if (item == null) return;
        int dayViewMode = ((TimelineAdapter)adapter).getViewMode();
        SimpleDraweeView thumbImage = holder.thumbImage;
        // The tag records which item the cell currently shows, so the async local-path result can
        // tell whether the view has been recycled.
        thumbImage.setTag(item);

        // set thumbnail
        String smPath = item.getSmPath(false);
        // When the server thumbnail is broken or still converting, a matching local file is looked
        // up off the main thread and used if it passes validation. Otherwise a status icon is
        // shown centred. The result arrives later and is dropped if the view has since been bound
        // to another item.
        if (smPath.contains("broken") || smPath.contains("converting")) {
            // Placeholder shown at once, so a recycled cell does not keep its previous image while
            // the lookup runs.
            thumbImage.setImageResource(R.drawable.album_item_background);
            ImageModel.getInstance()
                    .queryLocalPath(item.getId())
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(localPathItem -> {
                        if (thumbImage.getTag() != item) return;
                        if (ImageModel.getInstance().validateLocalPath(localPathItem, item)) {
                            bindItemThumb(thumbImage, Uri.parse(localPathItem.getUri()), dayViewMode);
                        } else {
                            // no usable local file
                            thumbImage.setBackgroundResource(R.drawable.album_item_background);
                            // Centres the status icon. bindItemThumb later restores CENTER_CROP if
                            // this cell is reused for a ready thumbnail.
                            thumbImage.setImageResource(Common.getThumbStatusResId(smPath));
                            thumbImage.setScaleType(ImageView.ScaleType.CENTER);
                        }
                    });
        } else {
            bindItemThumb(thumbImage, Uri.parse(smPath), dayViewMode);
        }

        if (item.isVideo()) {
            // Year mode hides the duration text but still shows the video icon and overlay.
            holder.tvDuration.setVisibility(dayViewMode == 1 ? View.GONE : View.VISIBLE);
            holder.tvDuration.setText(Utils.getStringFromDuration(item.getDuration()));
            holder.durationImage.setVisibility(View.VISIBLE);
            holder.videoOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.tvDuration.setVisibility(View.GONE);
            // 360 photos reuse the duration icon slot to show their indicator. Its drawable is
            // picked just below.
            if ( item.getType() == TYPE_360_PHOTO ) {
                holder.durationImage.setVisibility(View.VISIBLE);
            } else {
                holder.durationImage.setVisibility(View.GONE);
            }
            holder.videoOverlay.setVisibility(View.GONE);
        }

        // Runs for every item, so the icon is always reset on a recycled cell, even where the view
        // is hidden.
        if (item.is360()) {
            holder.durationImage.setImageResource(R.drawable.icon_indicatior_360_s);
        } else {
            holder.durationImage.setImageResource(R.drawable.icon_video);
        }

        if (((TimelineAdapter) adapter).isSelectionMode()) {
            holder.cbSelect.setVisibility(View.VISIBLE);
            boolean isSelected = adapter.isSelected(position);

            // Selection comes from the adapter position, not the item, so the check box and
            // overlay follow the adapter's selected positions.
            holder.setSelected(isSelected);
            holder.overlay.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        } else {
            holder.cbSelect.setVisibility(View.GONE);
            holder.overlay.setVisibility(View.GONE);
        }
    }
    
    /**
     * Does nothing for a null URI. A square resize to the grid cell width keeps the decoded bitmap
     * small, and the small-image cache holds the result.
     */
    private void bindItemThumb(final SimpleDraweeView thumbImage, @Nullable Uri uri, final int dayViewMode) {
        if (uri != null) {
            int size = Utils.getGridMinWidth(App.getContext(), dayViewMode);
            ImageRequest thumbReq = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(size, size))
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .setRequestListener(ThumbCacheManager.getSmallThumbReqListener())
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(thumbReq)
                    .setOldController(thumbImage.getController())
                    .setAutoPlayAnimations(true)
                    .build();

            thumbImage.setController(controller);
            // Resets the scale type that the fallback path may have set to CENTER.
            thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    public boolean getIsLocalPathValid() {
        return isLocalPathValid;
    }

    public void setIsLocalPathValid(boolean isLocalPathValid) {
        this.isLocalPathValid = isLocalPathValid;
    }


    /**
     * Views are bound by ButterKnife, and both click handlers forward to the adapter's listeners
     * by adapter position.
     */
    static class FTimelineViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.thumb_image) SimpleDraweeView thumbImage;
        @BindView(R.id.thumb_container) ViewGroup thumbContainer;
        @BindView(R.id.cb_select) ToggleImageView cbSelect;
        @BindView(R.id.duration_text) TextView tvDuration;
        @BindView(R.id.duration_image) ImageView durationImage;
        @BindView(R.id.overlay) View overlay;
        @BindView(R.id.video_overlay) View videoOverlay;

        public FTimelineViewHolder(View view, FlexibleAdapter adapter) {
            super(view);
            ButterKnife.bind(this, view);
            thumbImage.setOnClickListener(v -> {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the holder is not
                // attached to a laid-out position, and that value is passed on as is.
                if (adapter.mItemClickListener != null) {
                    adapter.mItemClickListener.onItemClick(v, getAdapterPosition()); // Fire onItemClick event
                }
            });
            thumbImage.setOnLongClickListener(v -> {
                if (adapter.mItemLongClickListener != null) {
                    adapter.mItemLongClickListener.onItemLongClick(getAdapterPosition());
                }
                // Returning true consumes the long press, so the normal click listener does not
                // also fire.
                return true;
            });
        }

        public void setSelected(boolean isSelected) {
            cbSelect.setChecked(isSelected);
        }
    }

    public boolean isGif() {
        // Takes the text after the last dot. "a.GIF" gives true, while "gif" or "agif" with no dot
        // give false.
        String[] parts = fileName.toLowerCase().split("[.]");
        if(parts.length > 1) {
            return parts[parts.length - 1].equals("gif");
        }
        return false;
    }

    /**
     * Gson encodes the string as a quoted JSON literal. For example, "auto" appends
     * &enhancement="auto" without URL encoding. A null or empty value returns the plain XL URL.
     */
    public String getEnhancedImageUrl(String enhancing) {
        String url = getXlPath(false);
        return !TextUtils.isEmpty(enhancing) ? url + "&enhancement=" + new Gson().toJson(enhancing) : url;
    }

    public boolean isEdited() {
        return isEnhancementApplied() || isDiscoverApplied();
    }

    /**
     * Inverse of getImageTypeIntByStr. Any code not listed, including TYPE_OTHER, gives "other".
     */
    public static String getImageTypeStrByInt(int typeInt) {
        switch (typeInt) {
        case TYPE_PHOTO:
            return "photo";
        case TYPE_VIDEO:
            return "video";
        case TYPE_360_PHOTO:
            return "photo360";
        case TYPE_360_VIDEO:
            return "video360";
        case TYPE_BURST:
            return "burst";
        case TYPE_LIVE:
            return "live";
        case TYPE_PANORAMA:
            return "panorama";
        default:
            return "other";
        }
    } 
}
