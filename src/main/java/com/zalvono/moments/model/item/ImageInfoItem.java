/*
 * Holds one photo or video's metadata (file info, size, address, GPS and EXIF values, description,
 * tags, duration, orientation and detected persons) and passes it between Android components as a
 * Parcelable. Items come from one of three paths: the full-field constructor as getEmptyItem uses
 * it, the ImageVo constructor that copies a network response and keeps the given passphrase, or
 * the Parcel constructor reached through CREATOR. Tags are stored as a Gson JSON string and
 * decoded again on every getTagList call. writeToParcel and the Parcel constructor share one field
 * order, so a new field must be added at the same position in both.
 */
package com.zalvono.moments.model.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvono.moments.network.vo.GeneralImageGroupVo;
import com.zalvono.moments.network.vo.ImageVo;
import com.zalvono.moments.network.vo.ThumbnailStatus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ImageInfoItem implements Parcelable {
    private int id;
    /**
     * Stays empty unless the ImageVo constructor finds a thumbnail status or a parcel supplies a
     * value.
     */
    private String cacheKey = "";
    private long time;
    private String fileName;
    private int width, height;
    private long fileSize;
    private Address address;
    private double latitude;
    private double longitude;
    private String device;
    private String focal_length;
    private String iso;
    private String exposure_time;
    private String aperture;
    private String description;
    /**
     * Tag list kept as Gson JSON; hasTag and getTagList treat null or empty as no tags.
     */
    private String tagListJson;
    private long duration;
    /**
     * Carried with the item into the parcel; the ImageVo constructor also hands it to each person
     * item it builds.
     */
    private String passphrase;
    private Boolean enhancementApplied;
    private int orientation;
    private int orientationOriginal;
    /**
     * Null after the full-field constructor, and after the ImageVo constructor when the response
     * lists no persons; the Parcel constructor always gives a list.
     */
    private List<ImageGroupItem> personList;

    /**
     * Sets each listed field and starts from an empty address; passphrase and personList stay null
     * and cacheKey stays empty.
     */
    public ImageInfoItem(int id, long time, String fileName, int width, int height, long fileSize, double latitude, double longitude, String device, String focal_length, String iso, String exposure_time, String aperture, String description, String tagListJson, long duration, boolean enhancementApplied, int orientation, int orientationOriginal) {
        this.id = id;
        this.time = time;
        this.fileName = fileName;
        this.width = width;
        this.height = height;
        this.fileSize = fileSize;
        this.address = Address.getEmptyAddress();
        this.latitude = latitude;
        this.longitude = longitude;
        this.device = device;
        this.focal_length = focal_length;
        this.iso = iso;
        this.exposure_time = exposure_time;
        this.aperture = aperture;
        this.description = description;
        this.tagListJson = tagListJson;
        this.duration = duration;
        this.enhancementApplied = enhancementApplied;
        this.orientation = orientation;
        this.orientationOriginal = orientationOriginal;
    }

    /**
     * Reads in the exact order writeToParcel writes, and Address(Parcel) consumes the address's
     * own slice in the middle. personList is created first so the readTypedList call at the end
     * has a list to fill.
     */
    protected ImageInfoItem(Parcel in) {
        id = in.readInt();
        time = in.readLong();
        fileName = in.readString();
        width = in.readInt();
        height = in.readInt();
        fileSize = in.readLong();
        address = new Address(in);
        latitude = in.readDouble();
        longitude = in.readDouble();
        device = in.readString();
        focal_length = in.readString();
        iso = in.readString();
        exposure_time = in.readString();
        aperture = in.readString();
        description = in.readString();
        tagListJson = in.readString();
        duration = in.readLong();
        passphrase = in.readString();
        personList = new ArrayList<>();
        cacheKey = in.readString();
        // The flag was written as a single byte, so any nonzero value means true.
        enhancementApplied = in.readByte() != 0;
        orientation = in.readInt();
        orientationOriginal = in.readInt();
        in.readTypedList(personList, ImageGroupItem.CREATOR);
    }

    /**
     * Any field whose source block is missing keeps its Java default: with no additional data,
     * width, height, coordinates, duration and both orientations are 0 and the text fields are
     * null.
     */
    public ImageInfoItem(ImageVo imageVo, String passphrase) {
        this.passphrase = passphrase;
        this.id = imageVo.getId();
        this.time = imageVo.getTime();
        this.fileName = imageVo.getFileName();
        this.fileSize = imageVo.getFileSize();
        this.enhancementApplied = imageVo.isEnhancementApplied();
        // Starts empty so address is non-null even when the response has none, which writeToParcel
        // needs because it calls the address directly.
        this.address = Address.getEmptyAddress();
        ImageVo.ImageAdditional additional = imageVo.getAdditional();
        if (additional != null) {
            this.description = additional.getDescription();
            Address tmpAddress = additional.getAddress();
            if (tmpAddress != null) {
                this.address = tmpAddress;
            }
            if (additional.getExif() != null) {
                ImageVo.Exif exif = additional.getExif();
                this.device = exif.getDevice();
                this.focal_length = exif.getFocalLength();
                this.iso = exif.getIso();
                this.exposure_time = exif.getExposureTime();
                this.aperture = exif.getAperture();
            }
            if (additional.getResolution() != null) {
                ImageVo.Resolution resolution = additional.getResolution();
                this.width = resolution.getWidth();
                this.height = resolution.getHeight();
            }
            if (additional.getGps() != null) {
                ImageVo.Gps gps = additional.getGps();
                this.latitude = gps.getLatitude();
                this.longitude = gps.getLongitude();
            }
            List<ImageVo.Tag> tagList = additional.getTagList();
            // An absent or empty tag list leaves tagListJson null, so hasTag reports false for it.
            if (tagList != null && tagList.size() > 0) {
                Gson gson = new Gson();
                this.tagListJson = gson.toJson(tagList);
            }
            if (additional.getVideoMeta() != null) {
                ImageVo.VideoMeta videoMeta = additional.getVideoMeta();
                this.duration = videoMeta.getDuration();
            }
            List<GeneralImageGroupVo> personVoList = additional.getPersonList();
            if (personVoList != null) {
                this.personList = ImageGroupItem.voListToItemList(0, personVoList, passphrase);
            }
            ThumbnailStatus thumbnailStatus = additional.getThumbnailStatus();
            if (thumbnailStatus != null) {
                this.cacheKey = thumbnailStatus.getCacheKey();
            }
            this.orientation = additional.getOrientation();
            this.orientationOriginal = additional.getOrientationOriginal();
        }
    }
    /**
     * Uses -1 for id, time, width, height, size and duration, 0 for both coordinates, empty
     * strings for the text fields, false for enhancement and 1 for both orientations.
     */
    public static ImageInfoItem getEmptyItem() {
        return new ImageInfoItem(-1, -1, "", -1, -1, -1, 0, 0, "", "", "", "", "", "", "", -1, false, 1,1);
    }

    public int getId() {
        return id;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public long getTime() {
        return time;
    }

    public String getFileName() {
        return fileName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Product of width and height; for example 4000 by 3000 gives 12000000.
     */
    public long getPixel() {
        return width * height;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Address getAddress() {
        return this.address;
    }

    /**
     * Each address getter returns null only when setAddress was given null; otherwise it reads
     * that field from the address.
     */
    public String getCountry() {
        return address == null ? null : address.getCountry();
    }

    public String getState() {
        return address == null ? null : address.getState();
    }

    public String getCounty() {
        return address == null ? null : address.getCounty();
    }

    public String getCity() {
        return address == null ? null : address.getCity();
    }

    public String getTown() {
        return address == null ? null : address.getTown();
    }

    public String getDistrict() {
        return address == null ? null : address.getDistrict();
    }

    public String getVillage() {
        return address == null ? null : address.getVillage();
    }

    public String getRoute() {
        return address == null ? null : address.getRoute();
    }

    public String getLandmark() {
        return address == null ? null : address.getLandmark();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDevice() {
        return device;
    }

    public String getFocalLength() {
        return focal_length;
    }

    public String getIso() {
        // Null or empty values give an empty string; otherwise the prefix is added, so "200"
        // becomes "ISO200".
        if (TextUtils.isEmpty(iso)) {
            return "";
        }
        return "ISO" + iso;
    }

    public String getExposureTime() {
        return exposure_time;
    }

    public String getAperture() {
        return aperture;
    }

    public String getDescription() {
        return description;
    }

    public long getDuration() {
        return duration;
    }

    public List<ImageVo.Tag> getTagList() {
        // Each call parses the JSON into a new list; no stored JSON gives a new empty list.
        if (TextUtils.isEmpty(tagListJson)) {
            return new ArrayList<>();
        }
        Gson gson = new Gson();
        Type listType = new TypeToken<List<ImageVo.Tag>>() {}.getType();
        return gson.fromJson(tagListJson, listType);
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public List<ImageGroupItem> getPersonList() {
        return personList;
    }

    public boolean hasDescription() {
        return !TextUtils.isEmpty(description);
    }

    /**
     * True whenever any JSON text is stored, without parsing it.
     */
    public boolean hasTag() {
        return !TextUtils.isEmpty(tagListJson);
    }

    public boolean isEnhancementApplied() {
        return enhancementApplied;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getOrientationOriginal() {
        return orientationOriginal;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * address must be non-null because its own writeToParcel is called. The boolean goes out as
     * one byte and personList goes last through writeTypedList, matching the read order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(time);
        dest.writeString(fileName);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(fileSize);
        address.writeToParcel(dest, flags);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(device);
        dest.writeString(focal_length);
        dest.writeString(iso);
        dest.writeString(exposure_time);
        dest.writeString(aperture);
        dest.writeString(description);
        dest.writeString(tagListJson);
        dest.writeLong(duration);
        dest.writeString(passphrase);
        dest.writeString(cacheKey);
        dest.writeByte((byte) (enhancementApplied ? 1 : 0));
        dest.writeInt(orientation);
        dest.writeInt(orientationOriginal);
        dest.writeTypedList(personList);
    }

    /**
     * Android looks up this static field to rebuild items from a Parcel.
     */
    public static final Parcelable.Creator<ImageInfoItem> CREATOR
            = new Parcelable.Creator<ImageInfoItem>() {
        public ImageInfoItem createFromParcel(Parcel in) {
            return new ImageInfoItem(in);
        }

        public ImageInfoItem[] newArray(int size) {
            return new ImageInfoItem[size];
        }
    };
}
