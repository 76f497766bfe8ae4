/*
 * Gson model of one photo or video entry from the server. It holds top-level identity, time, size
 * and type fields, plus an optional "additional" block with EXIF, resolution, GPS, address, tags,
 * people, thumbnail status and video metadata. Type strings become ints through
 * ImageItem.getImageTypeIntByStr, and nullable flags are folded to false. Field initializers in
 * ImageVo and ImageAdditional act as defaults for keys the JSON leaves out, because Gson builds
 * those two through their no-arg constructors. Apart from setInTeamLib, the class only exposes
 * getters.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;
import com.zalvono.moments.model.item.Address;
import com.zalvono.moments.model.item.ImageItem;

import java.util.List;

public class ImageVo {

    /**
     * Pixel width and height from the "resolution" key; either stays 0 when its key is missing.
     */
    public class Resolution {
        @SerializedName("width")
        private int width;

        @SerializedName("height")
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Coordinates from the "gps" key as plain doubles, with no range check; 0.0 when a key is
     * absent.
     */
    public class Gps {
        @SerializedName("latitude")
        private double latitude;

        @SerializedName("longitude")
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    /**
     * One entry of the "tag" list: an id with its name.
     */
    public class Tag {
        @SerializedName("id")
        private int id;

        @SerializedName("name")
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Camera data from the "exif" key; every value is kept as the server's string, so units and
     * formatting are whatever the server sends.
     */
    public class Exif {
        @SerializedName("device")
        private String device;

        @SerializedName("focal_length")
        private String focal_length;

        @SerializedName("iso")
        private String iso;

        @SerializedName("exposure_time")
        private String exposure_time;

        @SerializedName("aperture")
        private String aperture;

        @SerializedName("lens")
        private String lens;


        public String getDevice() {
            return device;
        }

        public String getFocalLength() {
            return focal_length;
        }

        public String getIso() {
            return iso;
        }

        public String getExposureTime() {
            return exposure_time;
        }

        public String getAperture() {
            return aperture;
        }

        public String getLens() {
            return lens;
        }
    }

    /**
     * Technical video data, read from "video_meta" and also nested in each VideoConvert entry;
     * numeric fields stay 0 when their key is absent.
     */
    public class VideoMeta {
        @SerializedName("duration")
        private long duration;

        @SerializedName("frame_bitrate")
        private long frameBitrate;

        @SerializedName("video_bitrate")
        private long videoBitrate;

        @SerializedName("audio_bitrate")
        private long audioBitrate;

        @SerializedName("framerate")
        private double framerate;

        @SerializedName("video_codec")
        private String videoCodec;

        @SerializedName("audio_codec")
        private String audioCodec;

        @SerializedName("container_type")
        private String containerType;

        @SerializedName("video_profile")
        private long videoProfile;

        @SerializedName("video_level")
        private long videoLevel;

        @SerializedName("audio_frequency")
        private long audioFrequency;

        @SerializedName("audio_channel")
        private long audioChannel;

        @SerializedName("orientation")
        private long orientation;

        public long getDuration() {
            return duration;
        }

        public long getFrameBitrate() {
            return frameBitrate;
        }

        public long getVideoBitrate() {
            return videoBitrate;
        }

        public long getAudioBitrate() {
            return audioBitrate;
        }

        public double getFramerate() {
            return framerate;
        }

        public String getVideoCodec() {
            return videoCodec;
        }

        public String getAudioCodec() {
            return audioCodec;
        }

        public String getContainerType() {
            return containerType;
        }

        public long getVideoProfile() {
            return videoProfile;
        }

        public long getVideoLevel() {
            return videoLevel;
        }

        public long getAudioFrequency() {
            return audioFrequency;
        }

        public long getAudioChannel() {
            return audioChannel;
        }

        public long getOrientation() {
            return orientation;
        }
    }

    /**
     * One entry of the "video_convert" list: a quality label paired with the metadata for that
     * conversion.
     */
    public class VideoConvert {
        @SerializedName("quality")
        private String quality;

        @SerializedName("metadata")
        private VideoMeta metadata;

        public String getQuality() {
            return quality;
        }

        public VideoMeta getMetaData() {
            return metadata;
        }
    }

    /**
     * Contents of the "additional" key; every getter returns the parsed value or null, except
     * getDuration and the int fields that carry defaults.
     */
    public static class ImageAdditional {
        @SerializedName("description")
        private String description;

        @SerializedName("exif")
        private Exif exif;

        @SerializedName("resolution")
        private Resolution resolution;

        @SerializedName("thumbnail")
        private ThumbnailStatus thumbnail;

        /**
         * Stays 1 when the server sends no orientation; orientation_original below follows the
         * same rule.
         */
        @SerializedName(value = "orientation")
        private int orientation = 1;

        @SerializedName(value = "orientation_original")
        private int orientation_original = 1;

        @SerializedName(value = "address")
        private Address address;

        @SerializedName(value = "gps")
        private Gps gps;

        /**
         * Stays -1 when the key is missing, so a zero id is not confused with absence.
         */
        @SerializedName(value = "geocoding_id")
        private int geocoding_id = -1;

        @SerializedName(value = "tag")
        private List<Tag> tagList;

        @SerializedName(value = "person")
        List<GeneralImageGroupVo> person;

        @SerializedName(value = "video_meta")
        VideoMeta videoMeta;

        @SerializedName(value = "video_convert")
        List<VideoConvert> videoConvert;

        /**
         * Filled from the "mobile_cache_mtime" key, which getThumbMTtime returns.
         */
        @SerializedName(value = "mobile_cache_mtime")
        private long thumb_mtime;

        public String getDescription() {
            return description;
        }

        public Exif getExif() {
            return exif;
        }

        public Resolution getResolution() {
            return resolution;
        }

        public int getOrientation() {
            return orientation;
        }

        public int getOrientationOriginal() {
            return orientation_original;
        }

        /**
         * Yields -1 when there is no video_meta block, otherwise the server's duration unchanged.
         */
        public long getDuration() {
            return videoMeta != null ? videoMeta.getDuration() : -1;
        }

        public Address getAddress() { return address; }

        public Gps getGps() {
            return gps;
        }

        public int getGeocodingId() {
            return geocoding_id;
        }

        public ThumbnailStatus getThumbnailStatus() {
            return thumbnail;
        }

        public List<Tag> getTagList() { return tagList; }

        public List<GeneralImageGroupVo> getPersonList() { return person; }

        public VideoMeta getVideoMeta() { return videoMeta; }

        public List<VideoConvert> getVideoConvert() { return videoConvert; }

        public long getThumbMTtime() { return thumb_mtime; }

    }

    @SerializedName("id")
    private int id;

    /**
     * Defaults to "photo" when the key is absent; getType turns it into an int.
     */
    @SerializedName("type")
    private String type = "photo";

    @SerializedName("time")
    private long time;

    @SerializedName("mtime")
    private long mtime;

    @SerializedName("filename")
    private String filename;

    @SerializedName("filesize")
    private long filesize;

    /**
     * Defaults to "photo" when the server sends no "place" key.
     */
    @SerializedName("place")
    private String storagePlace = "photo";

    @SerializedName("indexed_time")
    private long indexedTime;

    /**
     * Boxed so a missing key stays null; isEnhancementApplied and isDiscoverApplied fold null to
     * false.
     */
    @SerializedName("enhancement_applied")
    private Boolean enhancementApplied = null;

    @SerializedName("discover_applied")
    private Boolean discoverApplied = null;

    @SerializedName("additional")
    private ImageAdditional additional;

    /**
     * Defaults to "live"; getLiveType maps it with the same ImageItem method that getType uses.
     */
    @SerializedName("live_type")
    private String liveType = "live";

    private boolean isInTeamLib = false;

    public int getId() {
        return id;
    }

    /**
     * Converts the type string on every call; getTypeStr gives the raw string.
     */
    public int getType() {
        return ImageItem.getImageTypeIntByStr(type);
    }

    public String getTypeStr() {
        return type;
    }

    public int getLiveType() {
        return ImageItem.getImageTypeIntByStr(liveType);
    }

    public String getLiveTypeStr() {
        return liveType;
    }

    public long getTime() {
        return time;
    }

    public long getMtime() {
        return mtime;
    }

    public String getFileName() {
        return filename;
    }

    public long getFileSize() {
        return filesize;
    }

    public String getStoragePlace() {
        return storagePlace;
    }

    public long getIndexedTime() {
        return indexedTime;
    }

    /**
     * Returns a boxed false when the value was absent or null, so this getter never returns null.
     */
    public Boolean isEnhancementApplied() {
        return enhancementApplied == null ? false : enhancementApplied.booleanValue();
    }

    public Boolean isDiscoverApplied() {
        return discoverApplied == null ? false : discoverApplied.booleanValue();
    }

    public ImageAdditional getAdditional() {
        return additional;
    }

    public void setInTeamLib(boolean inTeamLib) {
        isInTeamLib = inTeamLib;
    }

    public boolean isInTeamLib() {
        return isInTeamLib;
    }
}
