/*
 * Gson model of one album as the server sends it: id, name, type string, time range, item count,
 * sharing flags, passphrase and an optional additional block. Values are read only through
 * getters, and the type string is turned into the app's integer album type on each call.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;
import com.zalvono.moments.model.item.AlbumItem;

public class AlbumVo {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("end_time")
    private long endTime;
    @SerializedName("item_count")
    private int itemCount;
    @SerializedName("shared")
    private boolean shared;
    @SerializedName("temporary_shared")
    private boolean temporary_shared;
    @SerializedName("passphrase")
    private String passphrase;
    /**
     * Null when the reply has no additional object, so check before reading thumbnail or sharing
     * info.
     */
    @SerializedName("additional")
    private AlbumAdditional additional;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Converts on every call through AlbumItem.typeStringToInt; the raw string is not exposed.
     */
    public int getType() {
        return AlbumItem.typeStringToInt(type);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getItemCount() {
        return itemCount;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isTemporaryShared() {
        return temporary_shared;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public AlbumAdditional getAdditional() {
        return additional;
    }

    /**
     * Holds the optional thumbnail status and sharing info; either getter returns null when its
     * key is absent.
     */
    public class AlbumAdditional {
        @SerializedName("thumbnail")
        private ThumbnailStatus thumbnail;

        @SerializedName("sharing_info")
        private SharingInfo sharing_info;


        public ThumbnailStatus getThumbnailStatus() {
            return thumbnail;
        }
        public SharingInfo getSharingInfo(){
            return sharing_info;
        }

    }
}
