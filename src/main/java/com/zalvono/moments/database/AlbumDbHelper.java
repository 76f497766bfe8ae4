/*
 * Turns album and category items into ContentValues keyed by column name for writing rows. It also
 * turns the current row of a query cursor back into album or category items by reading each named
 * column and passing it to the item's builder. Writers and readers spell the column names as
 * string literals, so a renamed column must change on both sides. Flags are written as 1 or 0 and
 * read back as true for any non-zero value, and the album share lists are stored as Gson JSON
 * text. The readers expect the cursor to be positioned on a row, and the query must project every
 * column they read, since getColumnIndex yields -1 for an absent column.
 */
package com.zalvono.moments.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.model.item.ImageGroupItem;

/**
 * For database related helper functions.
 * 1. Album item content values generator
 * 2. Category item content values generator
 * 3. Album item builder
 * 4. Category item builder
 */
class AlbumDbHelper {

    /**
     * Generates the base content values for an album.
     *
     * @param albumItem AlbumItem
     * @return Album content values
     */
    static ContentValues toContentValues(final AlbumItem albumItem) {
        // Every album column below is put on each call, even when a getter returns null, so an
        // update with these values overwrites all of them; the thumbnail status columns that
        // parseCursorToAlbumItem reads are not among them.
        final ContentValues cv = new ContentValues();
        cv.put("album_id", albumItem.getId());
        cv.put("type", albumItem.getType());
        cv.put("album_name", albumItem.getName());
        cv.put("item_count", albumItem.getItemCount());
        // Stored as 1 or 0 so that the readers' getInt(...) != 0 test restores it: true becomes 1
        // and reads back as true, false becomes 0 and reads back as false.
        cv.put("is_shared", albumItem.isShared() ? 1 : 0);
        cv.put("start_time", albumItem.getStartTime());
        cv.put("end_time", albumItem.getEndTime());
        cv.put("thumb_cache_key", albumItem.getCacheKey());
        cv.put("thumb_unit_id", albumItem.getUnitId());
        // Share operation and role lists are stored as json strings
        final Gson gson = new Gson();
        cv.put("sharing_link", albumItem.getSharingLink());
        // Each list is serialised into one JSON text column, and parseCursorToAlbumItem hands this
        // text back to the builder unparsed, so the builder side receives exactly the shape Gson
        // produces here.
        cv.put("share_operation_list", gson.toJson(albumItem.getShareOperation()));
        cv.put("share_role_list", gson.toJson(albumItem.getShareRole()));
        cv.put("share_type", albumItem.getShareType());
        // Same 1 or 0 encoding as is_shared, restored with the same != 0 test.
        cv.put("temporary_shared", albumItem.isTemporaryShared() ? 1 : 0);
        cv.put("passphrase", albumItem.getPassphrase());
        return cv;
    }

    /**
     * Generates the content values for a category album, including its server order.
     *
     * @param categoryItem CategoryItem
     * @param serverOrder  order of the category album given by the server
     * @return Category content values
     */
    static ContentValues toContentValues(final ImageGroupItem categoryItem, final int serverOrder) {
        // Builds the base category values plus server_order, country, locale and is_show; use this
        // overload when those columns should be written, since the one-argument overload leaves
        // them out of the values entirely.
        final ContentValues cv = new ContentValues();
        cv.put("category_id", categoryItem.getId());
        cv.put("type", categoryItem.getType());
        cv.put("category_name", categoryItem.getName());
        cv.put("item_count", categoryItem.getItemCount());
        cv.put("thumb_cache_key", categoryItem.getCacheKey());
        // serverOrder is stored exactly as the caller passes it; nothing here checks its range or
        // its uniqueness across categories.
        cv.put("server_order", serverOrder);
        cv.put("country", categoryItem.getCountry());
        cv.put("country_id", categoryItem.getCountryId());
        cv.put("thumb_unit_id", categoryItem.getUnitId());
        cv.put("first_level_locale", categoryItem.getFirstLevelLocale());
        cv.put("second_level_locale", categoryItem.getSecondLevelLocale());
        cv.put("is_show", categoryItem.isShow() ? 1 : 0);
        return cv;
    }

    /**
     * Generates the base content values for a category album.
     *
     * @param categoryItem CategoryItem
     * @return Category content values
     */
    static ContentValues toContentValues(final ImageGroupItem categoryItem) {
        // Only the six identity and thumbnail columns are put, so an update with these values
        // changes just those columns and keeps any stored server_order, country, locale and
        // is_show.
        final ContentValues cv = new ContentValues();
        cv.put("category_id", categoryItem.getId());
        cv.put("type", categoryItem.getType());
        cv.put("category_name", categoryItem.getName());
        cv.put("item_count", categoryItem.getItemCount());
        cv.put("thumb_cache_key", categoryItem.getCacheKey());
        cv.put("thumb_unit_id", categoryItem.getUnitId());
        return cv;
    }

    /**
     * Parsed Cursor to album item.
     *
     * @param cursor queried database cursor
     * @return AlbumItem
     */
    static AlbumItem parseCursorToAlbumItem(final Cursor cursor) {
        // This reader takes the album kind from the column named type, which is what
        // toContentValues writes; the smart content reader below reads album_type instead.
        final int albumType = cursor.getInt(cursor.getColumnIndex("type"));
        final int albumId = cursor.getInt(cursor.getColumnIndex("album_id"));
        final String albumName = cursor.getString(cursor.getColumnIndex("album_name"));
        final int itemCount = cursor.getInt(cursor.getColumnIndex("item_count"));
        final boolean isShared = cursor.getInt(cursor.getColumnIndex("is_shared")) != 0;
        // The three thumbnail status columns are read here although the album writer in this class
        // never puts them.
        final int thumbXLStatus = cursor.getInt(cursor.getColumnIndex("thumb_xl_status"));
        final int thumbMStatus = cursor.getInt(cursor.getColumnIndex("thumb_m_status"));
        final int thumbSMStatus = cursor.getInt(cursor.getColumnIndex("thumb_sm_status"));
        final String thumbCacheKey = cursor.getString(cursor.getColumnIndex("thumb_cache_key"));
        final int thumbUnitId = cursor.getInt(cursor.getColumnIndex("thumb_unit_id"));
        final long startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
        final long endTime = cursor.getLong(cursor.getColumnIndex("end_time"));

        // Share operation and role lists are read back as json strings
        final String sharingLink = cursor.getString(cursor.getColumnIndex("sharing_link"));
        // The share lists come back as the raw JSON text written by toContentValues and go to the
        // builder as strings, with no parsing in this method.
        final String shareOperation = cursor.getString(cursor.getColumnIndex("share_operation_list"));
        final String shareRole = cursor.getString(cursor.getColumnIndex("share_role_list"));
        final String shareType = cursor.getString(cursor.getColumnIndex("share_type"));
        final boolean temporaryShared = cursor.getInt(cursor.getColumnIndex("temporary_shared")) != 0;
        final String passphrase = cursor.getString(cursor.getColumnIndex("passphrase"));

        final AlbumItem.Builder builder = new AlbumItem.Builder();
        builder.type(albumType);
        builder.id(albumId);
        builder.name(albumName);
        builder.itemCount(itemCount);
        builder.shared(isShared);
        builder.xlThumbStat(thumbXLStatus);
        builder.mThumbStat(thumbMStatus);
        builder.smThumbStat(thumbSMStatus);
        builder.cacheKey(thumbCacheKey);
        builder.unitId(thumbUnitId);
        builder.startTime(startTime);
        builder.endTime(endTime);
        builder.sharing_link(sharingLink);
        builder.share_operation(shareOperation);
        builder.share_role(shareRole);
        builder.share_type(shareType);
        builder.temporary_shared(temporaryShared);
        builder.passphrase(passphrase);
        return builder.build();
    }

    /**
     * Parsed Cursor to category item.
     *
     * @param cursor queried database cursor
     * @return CategoryItem
     */
    static ImageGroupItem parseCursorToImageGroupItem(final Cursor cursor) {
        // Mirrors the category writers: id and name use the category_ prefixed columns that both
        // toContentValues overloads put, while country, country_id, the locales and is_show get
        // written values only from the two-argument overload among the writers here.
        final int categoryType = cursor.getInt(cursor.getColumnIndex("type"));
        final int categoryId = cursor.getInt(cursor.getColumnIndex("category_id"));
        final String categoryName = cursor.getString(cursor.getColumnIndex("category_name"));
        final int itemCount = cursor.getInt(cursor.getColumnIndex("item_count"));
        final int thumbXLStatus = cursor.getInt(cursor.getColumnIndex("thumb_xl_status"));
        final int thumbMStatus = cursor.getInt(cursor.getColumnIndex("thumb_m_status"));
        final int thumbSMStatus = cursor.getInt(cursor.getColumnIndex("thumb_sm_status"));
        final String thumbCacheKey = cursor.getString(cursor.getColumnIndex("thumb_cache_key"));
        final String country = cursor.getString(cursor.getColumnIndex("country"));
        final String countryId = cursor.getString(cursor.getColumnIndex("country_id"));
        final int thumbUnitId = cursor.getInt(cursor.getColumnIndex("thumb_unit_id"));
        final String firstLevelLocale = cursor.getString(cursor.getColumnIndex("first_level_locale"));
        final String secondLevelLocale = cursor.getString(cursor.getColumnIndex("second_level_locale"));
        final int isShow = cursor.getInt(cursor.getColumnIndex("is_show"));

        final ImageGroupItem.Builder builder = new ImageGroupItem.Builder();
        builder.type(categoryType);
        builder.id(categoryId);
        builder.name(categoryName);
        builder.itemCount(itemCount);
        builder.xlThumbStat(thumbXLStatus);
        builder.mThumbStat(thumbMStatus);
        builder.smThumbStat(thumbSMStatus);
        builder.cacheKey(thumbCacheKey);
        builder.country(country);
        builder.countryId(countryId);
        builder.unitId(thumbUnitId);
        builder.firstLevelLocale(firstLevelLocale);
        builder.secondLevelLocale(secondLevelLocale);
        // is_show was stored as 1 or 0, so any non-zero value restores true.
        builder.isShow(isShow != 0);
        return builder.build();
    }

    // **************** For smart content browse album item ****************

    /**
     * Parsed SmartContent Cursor to album item.
     *
     * @param cursor queried database cursor
     * @return AlbumItem
     */
    static AlbumItem parseSmartContentCursorToAlbumItem(final Cursor cursor) {
        // Reads the kind from album_type rather than type, so the query behind this cursor must
        // expose that column name; no sharing, share list or passphrase columns are read, so those
        // builder fields are never set here.
        final int albumType = cursor.getInt(cursor.getColumnIndex("album_type"));
        final int albumId = cursor.getInt(cursor.getColumnIndex("album_id"));
        final String albumName = cursor.getString(cursor.getColumnIndex("album_name"));
        final int itemCount = cursor.getInt(cursor.getColumnIndex("item_count"));
        final boolean isShared = cursor.getInt(cursor.getColumnIndex("is_shared")) != 0;
        final int thumbXLStatus = cursor.getInt(cursor.getColumnIndex("thumb_xl_status"));
        final int thumbMStatus = cursor.getInt(cursor.getColumnIndex("thumb_m_status"));
        final int thumbSMStatus = cursor.getInt(cursor.getColumnIndex("thumb_sm_status"));
        final String thumbCacheKey = cursor.getString(cursor.getColumnIndex("thumb_cache_key"));
        final long startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
        final long endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
        final int thumbUnitId = cursor.getInt(cursor.getColumnIndex("thumb_unit_id"));

        final AlbumItem.Builder builder = new AlbumItem.Builder();
        builder.type(albumType);
        builder.id(albumId);
        builder.name(albumName);
        builder.itemCount(itemCount);
        builder.shared(isShared);
        builder.xlThumbStat(thumbXLStatus);
        builder.mThumbStat(thumbMStatus);
        builder.smThumbStat(thumbSMStatus);
        builder.cacheKey(thumbCacheKey);
        builder.unitId(thumbUnitId);
        builder.startTime(startTime);
        builder.endTime(endTime);
        return builder.build();
    }

    // **************** End for smart content browse album item ****************
}
