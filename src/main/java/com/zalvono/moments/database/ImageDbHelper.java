/*
 * Maps an image record received from the server (ImageVo) to ContentValues for a row, and rebuilds
 * image items from the current cursor row. The writer always puts the top-level fields but puts
 * each nested part (additional data, exif, resolution, gps, thumbnail status, tags) only when that
 * part is non-null, so absent parts leave their columns out of the values. The three ImageItem
 * readers read the same seventeen columns and build the same item with an empty address; they
 * differ only in the forSmart flag and in whether togglable is set, while the team-library flag
 * always comes from the caller. parseCursorToImageInfoItem reads the detail columns instead and
 * passes them positionally to the ImageInfoItem constructor.
 */
package com.zalvono.moments.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.zalvono.moments.model.item.Address;
import com.zalvono.moments.model.item.ImageInfoItem;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.network.vo.ImageVo;
import com.zalvono.moments.network.vo.ThumbnailStatus;

import java.util.List;

/**
 * For database related helper functions. 1. Content values generator 2. Cursor to ImageItem parser.
 */
class ImageDbHelper {

    /**
     * Generates the content values for image.
     *
     * @param imageVo - ImageVo that from server response
     * @return - Content values
     */
    static ContentValues toContentValues(final ImageVo imageVo) {
        // Keys left out of these values get the table's defaults on insert and keep their stored
        // values on update, so a record without, for example, exif data does not erase exif
        // columns already in the row.
        final ContentValues cv = new ContentValues();
        cv.put("item_id", imageVo.getId());
        cv.put("type", imageVo.getType());
        cv.put("time", imageVo.getTime());
        cv.put("file_name", imageVo.getFileName());
        cv.put("file_size", imageVo.getFileSize());
        cv.put("storage_place", imageVo.getStoragePlace());
        cv.put("indexed_time", imageVo.getIndexedTime());
        cv.put("live_type", imageVo.getLiveType());

        // enhancement_applied is a nullable Boolean: it is put only when the server gave a value,
        // so an unknown value never overwrites a stored one, and the readers treat any non-zero
        // stored value as true.
        if (imageVo.isEnhancementApplied() != null) {
            cv.put("enhancement_applied", imageVo.isEnhancementApplied());
        }

        final ImageVo.ImageAdditional additional = imageVo.getAdditional();
        // When additional is null, none of the description, orientation, duration, exif,
        // resolution, gps, thumbnail, tag or thumb_mtime columns are put, even though every
        // ImageItem reader reads several of them.
        if (additional != null) {
            cv.put("description", additional.getDescription());
            cv.put("orientation", additional.getOrientation());
            cv.put("orientation_original", additional.getOrientationOriginal());
            cv.put("duration", additional.getDuration());
            cv.put("geocoding_id", additional.getGeocodingId());

            final ImageVo.Exif exif = additional.getExif();
            // Each nested part is checked on its own, so a record with gps but no exif still
            // writes latitude and longitude.
            if (exif != null) {
                cv.put("exif_device", exif.getDevice());
                cv.put("exif_focal_length", exif.getFocalLength());
                cv.put("exif_iso", exif.getIso());
                cv.put("exif_exposure_time", exif.getExposureTime());
                cv.put("exif_aperture", exif.getAperture());
                cv.put("exif_lens", exif.getLens());
            }

            final ImageVo.Resolution resolution = additional.getResolution();
            if (resolution != null) {
                cv.put("resolution_width", resolution.getWidth());
                cv.put("resolution_height", resolution.getHeight());
            }

            final ImageVo.Gps gps = additional.getGps();
            if (gps != null) {
                cv.put("latitude", gps.getLatitude());
                cv.put("longitude", gps.getLongitude());
            }

            final ThumbnailStatus thumbnailStatus = additional.getThumbnailStatus();
            // The thumbnail status, cache key and unit id read by all three ImageItem readers are
            // written only from here, and only when the server sent a thumbnail status.
            if (thumbnailStatus != null) {
                cv.put("thumb_xl_status", thumbnailStatus.getXl());
                cv.put("thumb_m_status", thumbnailStatus.getM());
                cv.put("thumb_sm_status", thumbnailStatus.getSm());
                cv.put("thumb_cache_key", thumbnailStatus.getCacheKey());
                cv.put("thumb_unit_id", thumbnailStatus.getUnitId());
            }

            final List<ImageVo.Tag> tagList = additional.getTagList();
            // A null or empty tag list puts no tag_list key, so an updated row keeps its earlier
            // tag text; a non-empty list is stored as one Gson JSON string, which
            // parseCursorToImageInfoItem returns unparsed.
            if (tagList != null && tagList.size() > 0) {
                // Convert tag list to json string
                final Gson gson = new Gson();
                cv.put("tag_list", gson.toJson(tagList));
            }

            // thumb_mtime depends only on additional being present, not on thumbnailStatus, so it
            // can be written while the thumbnail status columns are not.
            cv.put("thumb_mtime", additional.getThumbMTtime());

        }
        return cv;
    }

    /**
     * Parsed timeline Cursor to image item.
     *
     * @param isInTeamLib if the time line parsed in team
     * @param cursor      cursor - queried cursor
     * @return ImageItem
     */
    static ImageItem parseTimelineCursorToImageItem(final boolean isInTeamLib, final Cursor cursor) {
        // Builds a timeline item from the current row; every column read here must be in the
        // query's projection, because getColumnIndex gives -1 for an absent one.
        final int itemId = cursor.getInt(cursor.getColumnIndex("item_id"));
        final String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        final long time = cursor.getLong(cursor.getColumnIndex("time"));
        final int type = cursor.getInt(cursor.getColumnIndex("type"));
        final String storagePlace = cursor.getString(cursor.getColumnIndex("storage_place"));
        final int thumbXLStatus = cursor.getInt(cursor.getColumnIndex("thumb_xl_status"));
        final int thumbMStatus = cursor.getInt(cursor.getColumnIndex("thumb_m_status"));
        final int thumbSMStatus = cursor.getInt(cursor.getColumnIndex("thumb_sm_status"));
        final String thumbCacheKey = cursor.getString(cursor.getColumnIndex("thumb_cache_key"));
        final int thumbUnitId = cursor.getInt(cursor.getColumnIndex("thumb_unit_id"));
        final int duration = cursor.getInt(cursor.getColumnIndex("duration"));
        final long indexedTime = cursor.getLong(cursor.getColumnIndex("indexed_time"));
        final long thumbMTime = cursor.getLong(cursor.getColumnIndex("thumb_mtime"));
        // Any non-zero stored value reads as true.
        final boolean enhancementApplied = cursor.getInt(cursor.getColumnIndex("enhancement_applied")) != 0;
        final int liveType = cursor.getInt(cursor.getColumnIndex("live_type"));
        final int orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
        final int orientationOriginal = cursor.getInt(cursor.getColumnIndex("orientation_original"));

        // Timeline image does not have address
        final Address address = Address.getEmptyAddress();
        final ImageItem.Builder builder = new ImageItem.Builder();
        builder.id(itemId);
        builder.fileName(fileName);
        builder.date(time);
        builder.type(type);
        builder.storagePlace(storagePlace);
        builder.xlThumbStat(thumbXLStatus);
        builder.mThumbStat(thumbMStatus);
        builder.smThumbStat(thumbSMStatus);
        builder.cacheKey(thumbCacheKey);
        builder.unitId(thumbUnitId);
        builder.address(address);
        builder.duration(duration);
        builder.indexedTime(indexedTime);
        builder.thumbMTime(thumbMTime);
        // Timeline items are the only ones here that call togglable(true), and they set
        // forSmart(false); the other two readers leave togglable at the builder's default.
        builder.forSmart(false);
        builder.togglable(true);
        // isInTeamLib comes from the caller, not the row, so the same row yields different items
        // depending on the flag passed in.
        builder.inTeamLib(isInTeamLib);
        builder.enhancementApplied(enhancementApplied);
        builder.liveType(liveType);
        builder.orientation(orientation);
        builder.orientationOriginal(orientationOriginal);
        return builder.build();
    }

    /**
     * Parsed Cursor to ImageInfoItem.
     *
     * @param cursor cursor - queried database cursor
     * @return ImageInfoItem
     */
    static ImageInfoItem parseCursorToImageInfoItem(final Cursor cursor) {
        // Reads the detail columns for a single image: resolution, file size, gps, exif,
        // description and tags, none of which the ImageItem readers use.
        final int itemId = cursor.getInt(cursor.getColumnIndex("item_id"));
        final String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        final long time = cursor.getLong(cursor.getColumnIndex("time"));
        final int resolutionWidth = cursor.getInt(cursor.getColumnIndex("resolution_width"));
        final int resolutionHeight = cursor.getInt(cursor.getColumnIndex("resolution_height"));
        final long fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
        // latitude and longitude are read as doubles; when gps was absent at write time,
        // toContentValues did not put these columns.
        final double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        final double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
        final String exifDevice = cursor.getString(cursor.getColumnIndex("exif_device"));
        final String exifFocalLength = cursor.getString(cursor.getColumnIndex("exif_focal_length"));
        final String exifISO = cursor.getString(cursor.getColumnIndex("exif_iso"));
        final String exifExposureTime = cursor.getString(cursor.getColumnIndex("exif_exposure_time"));
        final String exifAperture = cursor.getString(cursor.getColumnIndex("exif_aperture"));
        final String description = cursor.getString(cursor.getColumnIndex("description"));
        final boolean enhancementApplied = cursor.getInt(cursor.getColumnIndex("enhancement_applied")) != 0;
        // tag_list stays as the JSON text written by toContentValues; no decoding happens here.
        final String tagList = cursor.getString(cursor.getColumnIndex("tag_list"));
        // duration is read as a long here, whereas the ImageItem readers read the same column with
        // getInt.
        final long duration = cursor.getLong(cursor.getColumnIndex("duration"));
        final int orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
        final int orientationOriginal = cursor.getInt(cursor.getColumnIndex("orientation_original"));

        // The constructor takes its arguments by position, in a different order than the reads
        // above: time precedes fileName and tagList precedes duration, so any change must follow
        // the constructor's parameter order, not the read order.
        return new ImageInfoItem(itemId, time, fileName, resolutionWidth, resolutionHeight, fileSize, latitude,
                longitude, exifDevice, exifFocalLength, exifISO, exifExposureTime, exifAperture, description, tagList,
                duration, enhancementApplied, orientation, orientationOriginal);
    }

    // **************** For smart content browse album item ****************

    /**
     * Parsed SmartContent Cursor to image item.
     *
     * @param isInTeamLib if is in team
     * @param cursor      cursor - queried database cursor
     * @return ImageItem
     */
    static ImageItem parseSmartContentCursorToImageItem(final boolean isInTeamLib, final Cursor cursor) {
        // Reads the same columns as the timeline reader; the only differences in the built item
        // are forSmart(true) and no togglable call.
        final int itemId = cursor.getInt(cursor.getColumnIndex("item_id"));
        final String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        final long time = cursor.getLong(cursor.getColumnIndex("time"));
        final int type = cursor.getInt(cursor.getColumnIndex("type"));
        final String storagePlace = cursor.getString(cursor.getColumnIndex("storage_place"));
        final int thumbXLStatus = cursor.getInt(cursor.getColumnIndex("thumb_xl_status"));
        final int thumbMStatus = cursor.getInt(cursor.getColumnIndex("thumb_m_status"));
        final int thumbSMStatus = cursor.getInt(cursor.getColumnIndex("thumb_sm_status"));
        final String thumbCacheKey = cursor.getString(cursor.getColumnIndex("thumb_cache_key"));
        final int thumbUnitId = cursor.getInt(cursor.getColumnIndex("thumb_unit_id"));
        final int duration = cursor.getInt(cursor.getColumnIndex("duration"));
        final long indexedTime = cursor.getLong(cursor.getColumnIndex("indexed_time"));
        final long thumbMTime = cursor.getLong(cursor.getColumnIndex("thumb_mtime"));
        final boolean enhancementApplied = cursor.getInt(cursor.getColumnIndex("enhancement_applied")) != 0;
        final int liveType = cursor.getInt(cursor.getColumnIndex("live_type"));
        final int orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
        final int orientationOriginal = cursor.getInt(cursor.getColumnIndex("orientation_original"));

        // Smart content browse album image does not have address
        final Address address = Address.getEmptyAddress();
        final ImageItem.Builder builder = new ImageItem.Builder();
        builder.id(itemId);
        builder.fileName(fileName);
        builder.date(time);
        builder.type(type);
        builder.storagePlace(storagePlace);
        builder.xlThumbStat(thumbXLStatus);
        builder.mThumbStat(thumbMStatus);
        builder.smThumbStat(thumbSMStatus);
        builder.cacheKey(thumbCacheKey);
        builder.unitId(thumbUnitId);
        builder.address(address);
        builder.duration(duration);
        builder.indexedTime(indexedTime);
        builder.thumbMTime(thumbMTime);
        // Marks the item as coming from a smart content album; togglable is never set here, so it
        // keeps the builder's default.
        builder.forSmart(true);
        builder.inTeamLib(isInTeamLib);
        builder.enhancementApplied(enhancementApplied);
        builder.liveType(liveType);
        builder.orientation(orientation);
        builder.orientationOriginal(orientationOriginal);
        return builder.build();
    }

    // **************** End for smart content browse album item ****************

    // **************** For browse normal content browse album item ****************

    /**
     * Parsed normal content Cursor to image item.
     *
     * @param isInTeamLib if is in team
     * @param cursor      cursor - queried database cursor
     * @return ImageItem
     */
    static ImageItem parseNormalContentCursorToImageItem(final boolean isInTeamLib, final Cursor cursor) {
        // Reads the same columns as the timeline and smart content readers; it sets
        // forSmart(false) like the timeline reader but, like the smart reader, does not set
        // togglable.
        final int itemId = cursor.getInt(cursor.getColumnIndex("item_id"));
        final String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        final long time = cursor.getLong(cursor.getColumnIndex("time"));
        final int type = cursor.getInt(cursor.getColumnIndex("type"));
        final String storagePlace = cursor.getString(cursor.getColumnIndex("storage_place"));
        final int thumbXLStatus = cursor.getInt(cursor.getColumnIndex("thumb_xl_status"));
        final int thumbMStatus = cursor.getInt(cursor.getColumnIndex("thumb_m_status"));
        final int thumbSMStatus = cursor.getInt(cursor.getColumnIndex("thumb_sm_status"));
        final String thumbCacheKey = cursor.getString(cursor.getColumnIndex("thumb_cache_key"));
        final int thumbUnitId = cursor.getInt(cursor.getColumnIndex("thumb_unit_id"));
        final int duration = cursor.getInt(cursor.getColumnIndex("duration"));
        final long indexedTime = cursor.getLong(cursor.getColumnIndex("indexed_time"));
        final long thumbMTime = cursor.getLong(cursor.getColumnIndex("thumb_mtime"));
        final boolean enhancementApplied = cursor.getInt(cursor.getColumnIndex("enhancement_applied")) != 0;
        final int liveType = cursor.getInt(cursor.getColumnIndex("live_type"));
        final int orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
        final int orientationOriginal = cursor.getInt(cursor.getColumnIndex("orientation_original"));

        // Normal content browse album image does not have address
        final Address address = Address.getEmptyAddress();
        final ImageItem.Builder builder = new ImageItem.Builder();
        builder.id(itemId);
        builder.fileName(fileName);
        builder.date(time);
        builder.type(type);
        builder.storagePlace(storagePlace);
        builder.xlThumbStat(thumbXLStatus);
        builder.mThumbStat(thumbMStatus);
        builder.smThumbStat(thumbSMStatus);
        builder.cacheKey(thumbCacheKey);
        builder.unitId(thumbUnitId);
        builder.address(address);
        builder.duration(duration);
        builder.indexedTime(indexedTime);
        builder.thumbMTime(thumbMTime);
        // forSmart(false) with no togglable call is what separates this item from a timeline item
        // built from the same row.
        builder.forSmart(false);
        builder.inTeamLib(isInTeamLib);
        builder.enhancementApplied(enhancementApplied);
        builder.liveType(liveType);
        builder.orientation(orientation);
        builder.orientationOriginal(orientationOriginal);
        return builder.build();
    }

    // **************** End for normal content browse album item ****************
}
