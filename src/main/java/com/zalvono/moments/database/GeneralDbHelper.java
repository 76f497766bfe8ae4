/*
 * Stores and reads the app's cached library in SQLite: images, normal albums and their contents,
 * smart categories such as people with their image and album links, local file paths, address
 * levels, search history and filter suggestions. Every public method reaches the database through
 * db(), which picks the team or personal database on each call. Most reads go through query, which
 * runs raw SQL with text-bound arguments and maps each row with a RowParser. Multi-row writes run
 * inside inTransaction so a batch commits whole or not at all, and deletes by id list go through
 * deleteIn, which builds one IN clause. Deferred methods resolve the database when subscribed,
 * while the team flag given to the image parsers is read when the method is called.
 */
package com.zalvono.moments.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalvono.moments.App;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.model.item.ImageGroupItem;
import com.zalvono.moments.model.item.ImageInfoItem;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.model.item.LocalPathItem;
import com.zalvono.moments.model.item.SearchHistoryItem;
import com.zalvono.moments.model.item.Unit;
import com.zalvono.moments.network.vo.AlbumVo;
import com.zalvono.moments.network.vo.GeneralImageGroupVo;
import com.zalvono.moments.network.vo.ImageVo;
import com.zalvono.sylib.util.IOUtils;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Façade over the local database. Every call works on the team database while the app is in team
 * library mode, and on the personal database otherwise. Methods returning Completable or Single do
 * their work when subscribed, except the add methods returning Single, which write at once and
 * return the written list.
 */
public class GeneralDbHelper {
    /**
     * Matches only rows whose storage_place is 'photo'; queryTimelinePhotos adds it when drive
     * items are hidden, and updateImageStoragePlace moves images into it.
     */
    private static final String PHOTO_STORAGE_FILTER = "storage_place = 'photo'";

    /**
     * Resolved anew on each call, so a change of library mode between two calls sends them to
     * different databases; nothing here keeps the handle.
     */
    private SQLiteDatabase db() {
        return (App.isInTeamLibMode() ? DbOpenHelper.getTeamInstance() : DbOpenHelper.getInstance()).getWritableDatabase();
    }

    /**
     * Maps the row the cursor currently points at; query calls it once per row after moveToNext,
     * so a parser only reads columns and leaves the cursor position alone.
     */
    private interface RowParser<T> {
        T parse(Cursor cursor);
    }

    /**
     * Returns rows in the order the SQL yields them, and an empty list when nothing matches; the
     * cursor is closed in the finally block whether parsing finishes or throws, and an exception
     * goes on to the caller, which for the Single methods means their error callback.
     */
    private <T> List<T> query(String sql, String[] args, RowParser<T> parser) {
        List<T> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                list.add(parser.parse(cursor));
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return list;
    }

    /**
     * Every value is bound as its String.valueOf text, so 5 becomes "5" and true becomes "true";
     * the array keeps the order of values, which must match the order of the ? marks in the SQL.
     */
    private static String[] args(Object... values) {
        String[] strs = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strs[i] = String.valueOf(values[i]);
        }
        return strs;
    }

    /**
     * "?,?,?" with one placeholder for each id.
     */
    private static String placeholders(int count) {
        // For 0 it gives an empty string, so every caller here returns early on an empty id list
        // before building an IN clause.
        return TextUtils.join(",", Collections.nCopies(count, "?"));
    }

    private void deleteIn(String table, String column, List<Integer> ids, String extraWhere, Object... extraArgs) {
        // Null or empty ids return before any SQL runs, so an empty list never becomes a delete
        // without the IN filter.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // Extra arguments go before the ids because extraWhere precedes the IN clause: with
        // extraWhere "album_id = ?", albumId 7 and ids [3, 4] the clause is "album_id = ? AND
        // item_id IN (?,?)" bound to "7", "3", "4".
        List<Object> values = new ArrayList<>();
        Collections.addAll(values, extraArgs);
        values.addAll(ids);
        String where = (extraWhere == null ? "" : extraWhere + " AND ") + column + " IN (" + placeholders(ids.size()) + ")";
        db().delete(table, where, args(values.toArray()));
    }

    /**
     * Commits only when the runnable returns normally; if it throws, endTransaction rolls back
     * every write made inside it and the exception goes on to the caller.
     */
    private void inTransaction(Runnable runnable) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            runnable.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // **************** Whole database ****************

    public Completable removeAllItems() {
        // Clears every cached table in one transaction, so a failure part way leaves all of them
        // as they were; the deletes run only when the Completable is subscribed.
        return Completable.fromAction(() -> inTransaction(() -> {
            SQLiteDatabase db = db();
            for (String table : new String[]{"ImageTable", "NormalAlbumTable", "SmartCategoryTable", "SmartContentImageTable",
                    "SmartContentAlbumTable", "NormalContentImageTable", "SearchHistoryTable", "LocalImagePathTable2",
                    "FilterSuggestionTable", "ImageAddressTable"}) {
                db.delete(table, null, null);
            }
        }));
    }

    // **************** Images ****************

    public void removeImageItems() {
        // Runs at once, not on subscription, and touches only ImageTable, so link tables such as
        // SmartContentImageTable and NormalContentImageTable keep their rows.
        db().delete("ImageTable", null, null);
    }

    public Single<List<ImageItem>> queryTimelinePhotos(boolean showDriveItem) {
        // The team flag is read now and handed to the parser, while the database itself is picked
        // when the Single is subscribed.
        final boolean isInTeamLib = App.isInTeamLibMode();
        // With showDriveItem true every image is listed, otherwise only rows matching
        // PHOTO_STORAGE_FILTER; newest time first either way.
        String where = showDriveItem ? "" : " WHERE " + PHOTO_STORAGE_FILTER;
        return Single.fromCallable(() -> query("SELECT * FROM ImageTable" + where + " ORDER BY time DESC", null,
                cursor -> ImageDbHelper.parseTimelineCursorToImageItem(isInTeamLib, cursor)));
    }

    public Single<List<ImageItem>> queryTimelineVideos(int limit) {
        final boolean isInTeamLib = App.isInTeamLibMode();
        // Returns at most limit videos, newest by time first.
        return Single.fromCallable(() -> query("SELECT * FROM ImageTable WHERE type = ? ORDER BY time DESC LIMIT ?", args(ImageItem.TYPE_VIDEO, limit),
                cursor -> ImageDbHelper.parseTimelineCursorToImageItem(isInTeamLib, cursor)));
    }

    /**
     * Inserts or replaces the images at once and returns them. An image that comes with its people
     * (Browse.Item get) has them stored for queryImagePersons in place of the ones known before.
     */
    public Single<List<ImageVo>> addImages(List<ImageVo> imageVos) {
        // The whole batch runs in one transaction, so either all images and their person links are
        // written or none are.
        inTransaction(() -> {
            SQLiteDatabase db = db();
            for (ImageVo vo : imageVos) {
                db.insertWithOnConflict("ImageTable", null, ImageDbHelper.toContentValues(vo), SQLiteDatabase.CONFLICT_REPLACE);
                // Only a null person list skips this block; an empty list still deletes the
                // image's old person links and leaves it with no people.
                List<GeneralImageGroupVo> persons = vo.getAdditional() == null ? null : vo.getAdditional().getPersonList();
                if (persons != null) {
                    // Old links are removed before the new ones go in, so a person no longer
                    // listed for the image drops out instead of lingering.
                    db.delete("SmartContentImageTable", "category_type = ? AND item_id = ?", args(ImageGroupItem.TYPE_PERSON, vo.getId()));
                    for (ImageGroupItem person : ImageGroupItem.voListToItemList(ImageGroupItem.TYPE_PERSON, persons)) {
                        // CONFLICT_IGNORE leaves an already stored category row as it is, so only
                        // persons not yet known get a row here.
                        db.insertWithOnConflict("SmartCategoryTable", null, AlbumDbHelper.toContentValues(person, 0), SQLiteDatabase.CONFLICT_IGNORE);
                        ContentValues cv = new ContentValues();
                        cv.put("category_id", person.getId());
                        cv.put("category_type", ImageGroupItem.TYPE_PERSON);
                        cv.put("item_id", vo.getId());
                        db.insert("SmartContentImageTable", null, cv);
                    }
                }
            }
        });
        return Single.just(imageVos);
    }

    public Completable removeImages(List<Integer> itemIdList) {
        // Null or empty lists do nothing; only ImageTable rows go, not the links to albums or
        // categories.
        return Completable.fromAction(() -> deleteIn("ImageTable", "item_id", itemIdList, null));
    }

    public Single<ImageInfoItem> getImageInfo(int id) {
        return Single.fromCallable(() -> {
            List<ImageInfoItem> items = query("SELECT * FROM ImageTable WHERE item_id = ?", args(id), ImageDbHelper::parseCursorToImageInfoItem);
            // An id with no row makes the Single fail with IllegalStateException instead of
            // emitting; with several matching rows the first one returned is used.
            if (items.isEmpty()) {
                throw new IllegalStateException("No image " + id);
            }
            return items.get(0);
        });
    }

    public Completable updateImageStoragePlace(List<Integer> imageIdList) {
        return Completable.fromAction(() -> {
            // An empty list returns before any SQL is built.
            if (imageIdList.isEmpty()) {
                return;
            }
            ContentValues cv = new ContentValues();
            cv.put("storage_place", "photo");
            // Marks the listed images as stored in photos, so they match PHOTO_STORAGE_FILTER and
            // appear in queryTimelinePhotos even when drive items are hidden.
            db().update("ImageTable", cv, "item_id IN (" + placeholders(imageIdList.size()) + ")", args(imageIdList.toArray()));
        });
    }

    public void updateImageEditedResult(int itemId, boolean enhancementApplied, String cacheKey) {
        // Writes at once; the flag is stored as 1 or 0, and an id with no row updates nothing
        // without an error.
        ContentValues cv = new ContentValues();
        cv.put("enhancement_applied", enhancementApplied ? 1 : 0);
        cv.put("thumb_cache_key", cacheKey);
        db().update("ImageTable", cv, "item_id = ?", args(itemId));
    }

    public Single<List<ImageItem>> listRecentlyAddedItems(int range) {
        final boolean isInTeamLib = App.isInTeamLibMode();
        // Ordered by indexed_time rather than the time column the timeline queries use, and cut to
        // range rows.
        return Single.fromCallable(() -> query("SELECT * FROM ImageTable ORDER BY indexed_time DESC LIMIT ?", args(range),
                cursor -> ImageDbHelper.parseTimelineCursorToImageItem(isInTeamLib, cursor)));
    }

    // **************** Addresses ****************

    /**
     * Ids of the images that have no address row in the given language.
     */
    public List<Integer> photoIdListWithoutLanguage(String targetLanguage) {
        // Runs at once. An image with address rows only in other languages is included, so after a
        // language change every image is returned until rows in the new language exist.
        return query("SELECT item_id FROM ImageTable WHERE item_id NOT IN (SELECT item_id FROM ImageAddressTable WHERE language = ?)",
                args(targetLanguage), cursor -> cursor.getInt(0));
    }

    /**
     * Distinct values of one address level of the images taken in [from, to), in milliseconds. When
     * smartViewItems is given only those images count. Year timelines read the country view, month
     * timelines the city view, day timelines the full view.
     */
    public List<String> distinctItemAddressLevel(long from, long to, int level, int timelineType, List<ImageItem> smartViewItems) {
        // timelineType 1 and 2 pick their own views; any other value falls through to the full
        // view.
        String viewName = timelineType == 1 ? Db.ImageAddressYearView.VIEW_NAME : (timelineType == 2 ? Db.ImageAddressMonthView.VIEW_NAME : Db.ImageAddressView.VIEW_NAME);
        List<Object> values = new ArrayList<>();
        // The view's time is compared in seconds, so the millisecond bounds are divided by 1000
        // and truncated: 1500 ms becomes 1. The range is half-open, from included and to excluded.
        values.add(from / 1000);
        values.add(to / 1000);
        // level is pasted into the column name, so level 2 reads column level2; only the times and
        // ids are bound.
        String sql = "SELECT DISTINCT level" + level + " FROM " + viewName + " WHERE time >= ? AND time < ?";
        // A null smartViewItems means no restriction; an empty list means no image counts, so it
        // returns an empty list without querying.
        if (smartViewItems != null) {
            List<Object> ids = new ArrayList<>();
            for (ImageItem item : smartViewItems) {
                ids.add(item.getId());
            }
            if (ids.isEmpty()) {
                return new ArrayList<>();
            }
            sql += " AND item_id IN (" + placeholders(ids.size()) + ")";
            values.addAll(ids);
        }
        return query(sql, args(values.toArray()), cursor -> cursor.getString(0));
    }

    // **************** Local paths ****************

    public boolean hasLocalPath(int itemId) {
        // Any row for the item counts, major or not, unlike queryLocalPath, which reads only the
        // major one. Runs at once.
        return !query("SELECT 1 FROM LocalImagePathTable2 WHERE item_id = ?", args(itemId), cursor -> 1).isEmpty();
    }

    public LocalPathItem queryLocalPath(int itemId) {
        // Reads only the major row; with none, buildEmptyResult is returned instead of null.
        List<LocalPathItem> items = query("SELECT local_path, thumb_mtime FROM LocalImagePathTable2 WHERE item_id = ? AND major = 1", args(itemId),
                cursor -> new LocalPathItem(cursor.getString(0), cursor.getLong(1)));
        return items.isEmpty() ? LocalPathItem.buildEmptyResult() : items.get(0);
    }

    public Completable addLocalPath(int itemId, int unitId, String uri, long thumbMTime) {
        return Completable.fromAction(() -> {
            ContentValues cv = new ContentValues();
            cv.put("unit_id", unitId);
            cv.put("item_id", itemId);
            cv.put("local_path", uri);
            cv.put("thumb_mtime", thumbMTime);
            // The unit whose id equals the item id is stored as major, which is the row
            // queryLocalPath reads; paths of other units are stored with 0.
            cv.put("major", unitId == itemId ? 1 : 0);
            // CONFLICT_REPLACE overwrites a row that clashes on the table's unique constraint
            // instead of failing.
            db().insertWithOnConflict("LocalImagePathTable2", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        });
    }

    /**
     * Keeps only the paths of units that still belong to the item.
     */
    public void updateLocalPath(int itemId, List<Unit> units) {
        List<Integer> unitIds = new ArrayList<>();
        for (Unit unit : units) {
            unitIds.add(unit.id);
        }
        // With no units left every path of the item is deleted.
        if (unitIds.isEmpty()) {
            db().delete("LocalImagePathTable2", "item_id = ?", args(itemId));
            return;
        }
        List<Object> values = new ArrayList<>();
        // The item id goes first to match "item_id = ?": with itemId 5 and units 5 and 8 it
        // deletes the item's rows for every unit other than 5 and 8.
        values.add(itemId);
        values.addAll(unitIds);
        db().delete("LocalImagePathTable2", "item_id = ? AND unit_id NOT IN (" + placeholders(unitIds.size()) + ")", args(values.toArray()));
    }

    public void deleteLocalPaths(List<Integer> itemIdList) {
        // Runs at once; a null or empty list does nothing.
        deleteIn("LocalImagePathTable2", "item_id", itemIdList, null);
    }

    // **************** Smart album images ****************

    public Single<List<ImageItem>> querySmartImageContents(int category, int categoryId) {
        final boolean isInTeamLib = App.isInTeamLibMode();
        // Newest first by time; the team flag is read when the method is called.
        return Single.fromCallable(() -> query("SELECT * FROM SmartContentImageView WHERE category_type = ? AND category_id = ? ORDER BY time DESC",
                args(category, categoryId), cursor -> ImageDbHelper.parseSmartContentCursorToImageItem(isInTeamLib, cursor)));
    }

    public void clearSmartImageContents(int category, int categoryId) {
        // Runs at once and removes only links; the images stay in ImageTable.
        db().delete("SmartContentImageTable", "category_type = ? AND category_id = ?", args(category, categoryId));
    }

    public Single<List<ImageVo>> addSmartImageContents(int category, int categoryId, List<ImageVo> imageVos) {
        // addImages writes at once and its returned Single is not needed, so the images are in
        // ImageTable before the links below; both writes happen when this method is called, not on
        // subscription.
        addImages(imageVos);
        inTransaction(() -> {
            SQLiteDatabase db = db();
            for (ImageVo vo : imageVos) {
                ContentValues cv = new ContentValues();
                cv.put("category_id", categoryId);
                cv.put("category_type", category);
                cv.put("item_id", vo.getId());
                // CONFLICT_IGNORE keeps a link that already exists instead of failing on it.
                db.insertWithOnConflict("SmartContentImageTable", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            }
        });
        return Single.just(imageVos);
    }

    public Completable removeSmartAlbumContents(int category, int categoryId, List<Integer> itemIdList) {
        // With category 3, categoryId 12 and ids [40, 41] the clause is "category_type = ? AND
        // category_id = ? AND item_id IN (?,?)" bound to "3", "12", "40", "41"; null or empty ids
        // do nothing.
        return Completable.fromAction(() -> deleteIn("SmartContentImageTable", "item_id", itemIdList,
                "category_type = ? AND category_id = ?", category, categoryId));
    }

    // **************** Normal album images ****************

    public Single<List<ImageItem>> queryNormalAlbumContents(int albumId) {
        final boolean isInTeamLib = App.isInTeamLibMode();
        return Single.fromCallable(() -> query("SELECT * FROM NormalAlbumContentView WHERE album_id = ? ORDER BY time DESC", args(albumId),
                cursor -> ImageDbHelper.parseNormalContentCursorToImageItem(isInTeamLib, cursor)));
    }

    public Single<List<ImageVo>> addNormalAlbumContents(int albumId, List<ImageVo> imageVos) {
        // Images are written at once by addImages before the links, and like it the links are
        // written when this method is called.
        addImages(imageVos);
        inTransaction(() -> {
            SQLiteDatabase db = db();
            for (ImageVo vo : imageVos) {
                ContentValues cv = new ContentValues();
                cv.put("album_id", albumId);
                cv.put("item_id", vo.getId());
                // Plain insert; SQLiteDatabase.insert reports a rejected row by returning -1
                // rather than throwing, so one rejected link does not roll back the rest.
                db.insert("NormalContentImageTable", null, cv);
            }
        });
        return Single.just(imageVos);
    }

    public Completable removeNormalAlbumContents(int albumId, List<Integer> itemIdList) {
        // Removes only this album's links to the items; the images stay in ImageTable and in other
        // albums.
        return Completable.fromAction(() -> deleteIn("NormalContentImageTable", "item_id", itemIdList, "album_id = ?", albumId));
    }

    public Completable clearNormalAlbumContent(int albumId) {
        // Deletes every link of the album when subscribed.
        return Completable.fromAction(() -> db().delete("NormalContentImageTable", "album_id = ?", args(albumId)));
    }

    // **************** Normal albums ****************

    public Single<List<AlbumItem>> queryNormalAlbums() {
        // No ORDER BY, so albums come in whatever order SQLite returns them.
        return Single.fromCallable(() -> query("SELECT * FROM NormalAlbumTable", null, AlbumDbHelper::parseCursorToAlbumItem));
    }

    public Completable clearNormalAlbumTable() {
        // Removes album rows only; their content links in NormalContentImageTable stay.
        return Completable.fromAction(() -> db().delete("NormalAlbumTable", null, null));
    }

    public Single<List<AlbumItem>> addNormalAlbums(List<AlbumItem> albumItems) {
        // Writes at once in one transaction; an album that clashes with a stored row replaces it.
        inTransaction(() -> {
            SQLiteDatabase db = db();
            for (AlbumItem item : albumItems) {
                db.insertWithOnConflict("NormalAlbumTable", null, AlbumDbHelper.toContentValues(item), SQLiteDatabase.CONFLICT_REPLACE);
            }
        });
        return Single.just(albumItems);
    }

    public Single<List<AlbumItem>> addNormalAlbumsByVo(List<AlbumVo> albumVos) {
        // Converts the server objects and stores them the same way, also at once.
        return addNormalAlbums(AlbumItem.voListToItemList(albumVos));
    }

    /**
     * Deletes the albums at once; the returned Completable has nothing left to do.
     */
    public Completable removeNormalAlbums(List<Integer> albumIdList) {
        // A null or empty list does nothing; links in NormalContentImageTable are left in place.
        deleteIn("NormalAlbumTable", "album_id", albumIdList, null);
        return Completable.complete();
    }

    // **************** Smart categories ****************

    public Single<List<ImageGroupItem>> queryImageGroups(int type, int limit) {
        // Ordered by server_order and cut to limit rows.
        return Single.fromCallable(() -> query("SELECT * FROM SmartCategoryTable WHERE type = ? ORDER BY server_order LIMIT ?", args(type, limit),
                AlbumDbHelper::parseCursorToImageGroupItem));
    }

    public Completable clearImageGroup(int type) {
        // Clears only categories of the given type.
        return Completable.fromAction(() -> db().delete("SmartCategoryTable", "type = ?", args(type)));
    }

    public Completable addImageGroups(int type, List<ImageGroupItem> items) {
        return Completable.fromAction(() -> inTransaction(() -> {
            SQLiteDatabase db = db();
            for (int i = 0; i < items.size(); i++) {
                // The list index i is passed to toContentValues with each item; CONFLICT_REPLACE
                // overwrites a stored category that clashes with the new row.
                db.insertWithOnConflict("SmartCategoryTable", null, AlbumDbHelper.toContentValues(items.get(i), i), SQLiteDatabase.CONFLICT_REPLACE);
            }
        }));
    }

    public Completable updateImageGroup(int type, ImageGroupItem item) {
        // Matches by type and category id; when no row matches nothing changes.
        return Completable.fromAction(() -> db().update("SmartCategoryTable", AlbumDbHelper.toContentValues(item),
                "type = ? AND category_id = ?", args(type, item.getId())));
    }

    public Completable removeImageGroup(int type, List<Integer> ids) {
        // With type 1 and ids [7, 9] the clause is "type = ? AND category_id IN (?,?)" bound to
        // "1", "7", "9".
        return Completable.fromAction(() -> deleteIn("SmartCategoryTable", "category_id", ids, "type = ?", type));
    }

    public Completable saveShowHideStatusToDb(List<Integer> showIdList, List<Integer> hideIdList) {
        return Completable.fromAction(() -> inTransaction(() -> {
            // Both updates share one transaction; an id in both lists ends hidden because the hide
            // update runs second.
            setShow(showIdList, true);
            setShow(hideIdList, false);
        }));
    }

    private void setShow(List<Integer> personIds, boolean show) {
        // A null or empty list leaves every row as it was.
        if (personIds == null || personIds.isEmpty()) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("is_show", show ? 1 : 0);
        List<Object> values = new ArrayList<>();
        // The person type is bound before the ids to match the order of ? marks, so ids [7, 9]
        // bind the type, then "7", then "9".
        values.add(ImageGroupItem.TYPE_PERSON);
        values.addAll(personIds);
        db().update("SmartCategoryTable", cv, "type = ? AND category_id IN (" + placeholders(personIds.size()) + ")", args(values.toArray()));
    }

    /**
     * People who appear in the image.
     */
    public Single<List<ImageGroupItem>> queryImagePersons(int itemId) {
        // Reads the person links that addImages stores for each image, then the matching category
        // rows; TYPE_PERSON is bound twice, once for each condition.
        return Single.fromCallable(() -> query("SELECT * FROM SmartCategoryTable WHERE type = ? AND category_id IN "
                        + "(SELECT category_id FROM SmartContentImageTable WHERE category_type = ? AND item_id = ?)",
                args(ImageGroupItem.TYPE_PERSON, ImageGroupItem.TYPE_PERSON, itemId), AlbumDbHelper::parseCursorToImageGroupItem));
    }

    // **************** Smart album albums ****************

    public Single<List<AlbumItem>> querySmartAlbumContents(int categoryType, int categoryId) {
        // No ORDER BY here, so the view's row order is used.
        return Single.fromCallable(() -> query("SELECT * FROM SmartContentAlbumView WHERE category_type = ? AND category_id = ?",
                args(categoryType, categoryId), AlbumDbHelper::parseSmartContentCursorToAlbumItem));
    }

    public Completable clearSmartAlbumContent(int categoryType, int categoryId) {
        // This table names its type column "type", not "category_type" as SmartContentImageTable
        // does.
        return Completable.fromAction(() -> db().delete("SmartContentAlbumTable", "type = ? AND category_id = ?", args(categoryType, categoryId)));
    }

    public Completable addSmartAlbumContents(int categoryType, int categoryId, List<AlbumItem> items) {
        // All links are inserted in one transaction when subscribed.
        return Completable.fromAction(() -> inTransaction(() -> {
            SQLiteDatabase db = db();
            for (AlbumItem item : items) {
                ContentValues cv = new ContentValues();
                cv.put("category_id", categoryId);
                cv.put("type", categoryType);
                cv.put("album_id", item.getId());
                db.insert("SmartContentAlbumTable", null, cv);
            }
        }));
    }

    // **************** Search ****************

    public Completable addSearchHistory(SearchHistoryItem item) {
        return Completable.fromAction(() -> {
            ContentValues cv = new ContentValues();
            cv.put("type", item.getType());
            cv.put("category", item.getCategory());
            cv.put("id", item.getId());
            cv.put("keyword", item.getKeyword());
            cv.put("time", item.getTime());
            // Every call adds a row, so the same search added twice is stored twice; time serves
            // only to order listSearchHistory.
            db().insert("SearchHistoryTable", null, cv);
        });
    }

    public Completable removeSearchHistory(SearchHistoryItem item) {
        // Matches on all four fields but not time, so every stored copy of the same search is
        // removed together.
        return Completable.fromAction(() -> db().delete("SearchHistoryTable", "type = ? AND category = ? AND id = ? AND keyword = ?",
                args(item.getType(), item.getCategory(), item.getId(), item.getKeyword())));
    }

    public Single<List<SearchHistoryItem>> listSearchHistory() {
        // Newest first; time is used for ordering but not put into the items.
        return Single.fromCallable(() -> query("SELECT type, category, id, keyword FROM SearchHistoryTable ORDER BY time DESC", null,
                cursor -> new SearchHistoryItem(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3))));
    }

    public Single<List<SearchHistoryItem>> listSearchSuggestionFromAlbum(String keyword) {
        // The keyword is wrapped in % for a substring match, so % and _ inside it act as LIKE
        // wildcards and an empty keyword matches every album name; SQLite's LIKE ignores ASCII
        // case by default.
        return Single.fromCallable(() -> query("SELECT album_id, album_name FROM NormalAlbumTable WHERE album_name LIKE ?", args("%" + keyword + "%"),
                cursor -> SearchHistoryItem.SearchHistoryItemWithAlbum(cursor.getInt(0), cursor.getString(1))));
    }

    public Single<List<SearchHistoryItem>> listSearchSuggestionFromSmartAlbum(String keyword) {
        // Same substring match on category names, across every category type.
        return Single.fromCallable(() -> query("SELECT type, category_id, category_name FROM SmartCategoryTable WHERE category_name LIKE ?",
                args("%" + keyword + "%"),
                cursor -> SearchHistoryItem.SearchHistoryItemWithSmartAlbum(cursor.getInt(0), cursor.getInt(1), cursor.getString(2))));
    }

    // **************** Filter suggestions ****************

    /**
     * Suggested images that are neither discarded nor applied, in suggestion order.
     */
    public List<ImageItem> listFilterSuggestion() {
        final boolean isInTeamLib = App.isInTeamLibMode();
        // Runs at once. The inner join drops suggestions whose image is no longer in ImageTable.
        return query("SELECT ImageTable.* FROM FilterSuggestionTable JOIN ImageTable ON FilterSuggestionTable.item_id = ImageTable.item_id"
                        + " WHERE discarded = 0 AND applied = 0 ORDER BY item_seq", null,
                cursor -> ImageDbHelper.parseTimelineCursorToImageItem(isInTeamLib, cursor));
    }

    /**
     * Replaces the suggestions with the given images, keeping the flags of ones already known.
     */
    public void updateFilterSuggestionList(List<ImageItem> list) {
        inTransaction(() -> {
            SQLiteDatabase db = db();
            // Only pending rows are deleted; discarded or applied rows stay so their flags
            // survive.
            db.delete("FilterSuggestionTable", "discarded = 0 AND applied = 0", null);
            for (int i = 0; i < list.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("item_id", list.get(i).getId());
                cv.put("item_seq", i);
                cv.put("discarded", 0);
                cv.put("applied", 0);
                // CONFLICT_IGNORE keeps a surviving row and its flags instead of resetting them to
                // 0.
                db.insertWithOnConflict("FilterSuggestionTable", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                ContentValues seq = new ContentValues();
                seq.put("item_seq", i);
                // The separate update gives surviving rows their new position too: with list [A,
                // B] and A discarded before, A keeps discarded 1 and gets item_seq 0, B is
                // inserted with item_seq 1, and listFilterSuggestion shows only B.
                db.update("FilterSuggestionTable", seq, "item_id = ?", args(list.get(i).getId()));
            }
        });
    }

    public void discardFilterSuggestion(int id, boolean discarded) {
        ContentValues cv = new ContentValues();
        // Writes at once; passing false lists the suggestion again unless it was applied.
        cv.put("discarded", discarded ? 1 : 0);
        db().update("FilterSuggestionTable", cv, "item_id = ?", args(id));
    }

    public void applyFilterSuggestion(int id) {
        ContentValues cv = new ContentValues();
        // Nothing here sets applied back to 0, and updateFilterSuggestionList keeps applied rows,
        // so an applied image stays out of listFilterSuggestion.
        cv.put("applied", 1);
        db().update("FilterSuggestionTable", cv, "item_id = ?", args(id));
    }
}
