/*
 * Holds one media record as plain public fields: id, live type, capture and index times, file name
 * and size, place, and optional video conversion data.
 */
package com.zalvono.moments.model.item;

import com.zalvono.moments.network.vo.ImageVo;

import java.util.List;

public class Unit {
    /**
     * liveType is meant to be compared with these constants, though assignment does not check it.
     */
    public static final String LIVE_TYPE_PHOTO = "photo";
    public static final String LIVE_TYPE_VIDEO = "video";

    public int id;
    public String liveType;
    public long time;
    public boolean major;
    public int version;
    public String filename;
    public long filesize;
    public String place;
    public Additional additional;
    public long indexedTime;

    @Override
    public String toString() {
        // For example id 7, liveType photo, filename a.jpg and major true print as "(7, photo,
        // a.jpg, true)"; null strings print as null.
        return String.format("(%d, %s, %s, %b)", id, liveType, filename, major);
    }

    public static class Additional {
        public List<ImageVo.VideoConvert> videoConvert;
    }
}
