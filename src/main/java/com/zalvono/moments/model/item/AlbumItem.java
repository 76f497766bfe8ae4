/*
 * Models an album, either normal or condition, built from a network AlbumVo, from stored columns
 * through Builder, or as a Builder copy of another album. builderFromVo copies the top-level
 * fields and then fills thumbnail status and sharing data only when those optional blocks exist.
 * Thumbnail getters pick a status by size: a status of 0 yields a URL composed by
 * ConnectionManager, and any other value yields a status string from Common. The download
 * permission is stored as the "download" entry of the share operation list, which
 * setShareDownloadEnabled replaces with a new list instead of editing it.
 */
package com.zalvono.moments.model.item;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvono.moments.Common;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.network.vo.AlbumVo;
import com.zalvono.moments.network.vo.SharingInfo;
import com.zalvono.moments.network.vo.ThumbnailStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A normal or condition album, with its thumbnail state and sharing settings. The share operation
 * and role lists are kept as lists here and stored as json text in the database.
 */
public class AlbumItem implements Serializable, IHaveCover {
    /**
     * Values of type, set from the server's type string through typeStringToInt.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_CONDITION = 1;

    /**
     * shareType holds one of these two strings. Any other value, including null, makes
     * isPublicShare false.
     */
    private static final String SHARE_TYPE_PUBLIC = "public";
    private static final String SHARE_TYPE_PRIVATE = "private";
    private static final String OPERATION_DOWNLOAD = "download";

    private int type;
    private int id;
    private String name;
    private int itemCount;
    private boolean shared;
    private int xlThumbStat;
    private int mThumbStat;
    private int smThumbStat;
    private String cacheKey;
    private int unitId;
    private long startTime;
    private long endTime;
    private String sharingLink;
    private List<String> shareOperation;
    private List<ShareRoleItem> shareRole;
    private String shareType;
    private boolean temporaryShared;
    private String passphrase;
    private PersonProfileItem personProfileItem;
    /**
     * Transient, so it is not serialized and is null after deserialization. The Builder does not
     * carry it either.
     */
    private transient List<IHaveCover> coverItemList;

    /**
     * The lists and the profile are taken by reference, so the album shares them with the Builder
     * that built it.
     */
    private AlbumItem(Builder b) {
        type = b.type;
        id = b.id;
        name = b.name;
        itemCount = b.itemCount;
        shared = b.shared;
        xlThumbStat = b.xlThumbStat;
        mThumbStat = b.mThumbStat;
        smThumbStat = b.smThumbStat;
        cacheKey = b.cacheKey;
        unitId = b.unitId;
        startTime = b.startTime;
        endTime = b.endTime;
        sharingLink = b.sharingLink;
        shareOperation = b.shareOperation;
        shareRole = b.shareRole;
        shareType = b.shareType;
        temporaryShared = b.temporaryShared;
        passphrase = b.passphrase;
        personProfileItem = b.personProfileItem;
    }

    /**
     * "normal" is TYPE_NORMAL; any other type string is a condition album.
     */
    public static int typeStringToInt(String type) {
        return "normal".equals(type) ? TYPE_NORMAL : TYPE_CONDITION;
    }

    public AlbumItem(AlbumVo vo) {
        this(builderFromVo(vo));
    }

    /**
     * Fields whose block is missing keep the Builder defaults: thumb stats 0, unitId 0, and null
     * cacheKey, link, lists, type and profile.
     */
    private static Builder builderFromVo(AlbumVo vo) {
        Builder b = new Builder()
                .type(vo.getType())
                .id(vo.getId())
                .name(vo.getName())
                .itemCount(vo.getItemCount())
                .shared(vo.isShared())
                .startTime(vo.getStartTime())
                .endTime(vo.getEndTime())
                .temporary_shared(vo.isTemporaryShared())
                .passphrase(vo.getPassphrase());
        AlbumVo.AlbumAdditional additional = vo.getAdditional();
        if (additional != null) {
            ThumbnailStatus stat = additional.getThumbnailStatus();
            if (stat != null) {
                b.xlThumbStat(stat.getXl()).mThumbStat(stat.getM()).smThumbStat(stat.getSm())
                        .cacheKey(stat.getCacheKey()).unitId(stat.getUnitId());
            }
            SharingInfo info = additional.getSharingInfo();
            if (info != null) {
                // The sharing fields are set directly, because the list setters on Builder take
                // json text and not lists.
                b.sharingLink = info.getSharinglink();
                b.shareOperation = info.getOperation();
                b.shareRole = ShareRoleItem.fromVoList(info.getRole());
                b.shareType = info.getType();
                // The profile is built only when the server sent one; otherwise it stays null.
                if (info.getProfileVo() != null) {
                    b.personProfileItem = new PersonProfileItem(info.getProfileVo());
                }
            }
        }
        return b;
    }

    /**
     * A null input gives an empty list, never null.
     */
    public static List<AlbumItem> voListToItemList(List<AlbumVo> voList) {
        List<AlbumItem> items = new ArrayList<>();
        if (voList != null) {
            for (AlbumVo vo : voList) {
                items.add(new AlbumItem(vo));
            }
        }
        return items;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getItemCount() {
        return itemCount;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public int getUnitId() {
        return unitId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getSharingLink() {
        return sharingLink;
    }

    /**
     * Returns the same value as getSharingLink.
     */
    public String getShareLinkUrl() {
        return sharingLink;
    }

    public void setSharingLink(String sharingLink) {
        this.sharingLink = sharingLink;
    }

    public List<String> getShareOperation() {
        return shareOperation;
    }

    public List<ShareRoleItem> getShareRole() {
        return shareRole;
    }

    public void setShareRole(List<ShareRoleItem> shareRole) {
        this.shareRole = shareRole;
    }

    /**
     * Leaves an empty list, not null, so callers can iterate without a null check.
     */
    public void clearRole() {
        shareRole = new ArrayList<>();
    }

    public String getShareType() {
        return shareType;
    }

    public boolean isPublicShare() {
        return SHARE_TYPE_PUBLIC.equals(shareType);
    }

    public void setShareTypePublic(boolean isPublic) {
        // Passing false stores "private"; no other share type can be set here.
        shareType = isPublic ? SHARE_TYPE_PUBLIC : SHARE_TYPE_PRIVATE;
    }

    public boolean isShareDownloadEnabled() {
        // A null list counts as download disabled.
        return shareOperation != null && shareOperation.contains(OPERATION_DOWNLOAD);
    }

    public void setShareDownloadEnabled(boolean enabled) {
        // Works on a copy, so a list shared with a Builder or another album is not changed. remove
        // drops one "download" entry, and enabling adds it back at the end. For example,
        // ["view","download"] with false gives ["view"], and with true gives ["view","download"]
        // again.
        List<String> operations = shareOperation == null ? new ArrayList<>() : new ArrayList<>(shareOperation);
        operations.remove(OPERATION_DOWNLOAD);
        if (enabled) {
            operations.add(OPERATION_DOWNLOAD);
        }
        shareOperation = operations;
    }

    public boolean isTemporaryShared() {
        return temporaryShared;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public PersonProfileItem getPersonProfileItem() {
        return personProfileItem;
    }

    public List<IHaveCover> getCoverItemList() {
        return coverItemList;
    }

    public void setCoverItemList(List<IHaveCover> coverItemList) {
        this.coverItemList = coverItemList;
    }

    @Override
    public String getCoverUrl() {
        return getSmPath();
    }

    /**
     * Size 1 reaches the default branch of getThumbStat, so it reads xlThumbStat.
     */
    public String getXLPath() {
        return getThumbPath(1);
    }

    public String getMPath() {
        return getThumbPath(0);
    }

    /**
     * Size 3 reads smThumbStat; getCoverUrl uses this size.
     */
    public String getSmPath() {
        return getThumbPath(3);
    }

    // size 0 is M, 3 is SM, anything else is XL
    private int getThumbStat(int size) {
        switch (size) {
            case 0:
                return mThumbStat;
            case 3:
                return smThumbStat;
            default:
                return xlThumbStat;
        }
    }

    /**
     * A thumbnail URL of the album cover unit, or a status string from Common when it is not ready.
     */
    public String getThumbPath(int size) {
        // Example: for getSmPath with smThumbStat 0, the URL comes from composeThumbUrl(unitId,
        // "unit", cacheKey, 3, false, passphrase). A nonzero status instead gives Common's string
        // for that size and status.
        if (getThumbStat(size) == 0) {
            return ConnectionManager.getInstance().composeThumbUrl(unitId, "unit", cacheKey, size, false, passphrase);
        }
        return Common.getThumbStatusStrByInt(size, getThumbStat(size));
    }

    /**
     * Setter names with underscores take database column values; share_operation and share_role
     * parse json text.
     */
    public static final class Builder {
        private int type;
        private int id;
        private String name;
        private int itemCount;
        private boolean shared;
        private int xlThumbStat;
        private int mThumbStat;
        private int smThumbStat;
        private String cacheKey;
        private int unitId;
        private long startTime;
        private long endTime;
        private String sharingLink;
        private List<String> shareOperation;
        private List<ShareRoleItem> shareRole;
        private String shareType;
        private boolean temporaryShared;
        private String passphrase;
        private PersonProfileItem personProfileItem;

        public Builder() {
        }

        /**
         * Copies every field of the given album; the lists are copied too.
         */
        public Builder(AlbumItem copy) {
            type = copy.type;
            id = copy.id;
            name = copy.name;
            itemCount = copy.itemCount;
            shared = copy.shared;
            xlThumbStat = copy.xlThumbStat;
            mThumbStat = copy.mThumbStat;
            smThumbStat = copy.smThumbStat;
            cacheKey = copy.cacheKey;
            unitId = copy.unitId;
            startTime = copy.startTime;
            endTime = copy.endTime;
            sharingLink = copy.sharingLink;
            shareOperation = copy.shareOperation == null ? null : new ArrayList<>(copy.shareOperation);
            shareRole = copy.shareRole == null ? null : new ArrayList<>(copy.shareRole);
            shareType = copy.shareType;
            temporaryShared = copy.temporaryShared;
            passphrase = copy.passphrase;
            // The profile is shared, not copied, unlike the two lists above.
            personProfileItem = copy.personProfileItem;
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

        public Builder shared(boolean val) {
            shared = val;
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

        public Builder startTime(long val) {
            startTime = val;
            return this;
        }

        public Builder endTime(long val) {
            endTime = val;
            return this;
        }

        public Builder sharing_link(String val) {
            sharingLink = val;
            return this;
        }

        /**
         * @param val the operation list as json text, as stored in the database
         */
        public Builder share_operation(String val) {
            // Gson gives null for null input and throws JsonSyntaxException for malformed text.
            shareOperation = new Gson().fromJson(val, new TypeToken<List<String>>() {}.getType());
            return this;
        }

        /**
         * @param val the role list as json text, as stored in the database
         */
        public Builder share_role(String val) {
            // Same parsing rule as share_operation, but into ShareRoleItem objects.
            shareRole = new Gson().fromJson(val, new TypeToken<List<ShareRoleItem>>() {}.getType());
            return this;
        }

        public Builder share_type(String val) {
            shareType = val;
            return this;
        }

        public Builder temporary_shared(boolean val) {
            temporaryShared = val;
            return this;
        }

        public Builder passphrase(String val) {
            passphrase = val;
            return this;
        }

        /**
         * Each call makes a new album that shares this Builder's lists and profile.
         */
        public AlbumItem build() {
            return new AlbumItem(this);
        }
    }
}
