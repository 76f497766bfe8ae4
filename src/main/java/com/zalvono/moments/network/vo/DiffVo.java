/*
 * Reply carrying changes since a diff version: the new version number and time, plus separate
 * modified and deleted lists for items and for albums. The outer getters shield callers from a
 * missing data object, returning 0 for the numbers and null for the two diff groups. Inside each
 * group, modified entries arrive as full ImageVo or AlbumVo objects and deletions only as integer
 * ids; a list stays null when its key is absent.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiffVo extends BaseVo {
    @SerializedName("data")
    private Data data;

    public long getDiffVersion() {
        return data == null ? 0 : data.diffVersion;
    }

    public long getVersionTime() {
        return data == null ? 0 : data.versionTime;
    }


    /**
     * Null when data is missing or has no album key.
     */
    public AlbumDiff getAlbumDiff() {
        return data == null ? null : data.albumDiff;
    }

    public ImageDiff getImageDiff() {
        return data == null ? null : data.itemDiff;
    }

    private class Data {
        @SerializedName("diff_version")
        long diffVersion;
        @SerializedName("version_time")
        long versionTime;
        @SerializedName("item")
        ImageDiff itemDiff;
        @SerializedName("album")
        AlbumDiff albumDiff;
    }

    public class ImageDiff {
        @SerializedName("modify")
        List<ImageVo> modifiedItemList;

        @SerializedName("delete")
        List<Integer> deletedList;

        public List<ImageVo> getModifiedList() {
            return modifiedItemList;
        }

        public List<Integer> getDeletedList() {
            return deletedList;
        }
    }

    public class AlbumDiff {
        @SerializedName("modify")
        List<AlbumVo> modifiedItemList;

        @SerializedName("delete")
        List<Integer> deletedList;

        public List<AlbumVo> getModifiedList() {
            return modifiedItemList;
        }

        public List<Integer> getDeletedList() {
            return deletedList;
        }
    }

}
