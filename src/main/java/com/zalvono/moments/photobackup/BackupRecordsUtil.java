/*
 * Records photo backup progress in a SQLite database. It keeps one row per backed-up file, unique
 * per path and media type, and a separate table of skipped files. The folder max-time queries
 * return the newest added, taken, modified or upload time recorded directly in a folder, or -1
 * when there is none; addCurrentFakeEntry can move those marks to the present. One lazily made
 * instance, opened on the application context, serves all callers. The PBConfig skipped-files flag
 * is set on every skipped insert and cleared together with that table.
 */
package com.zalvono.moments.photobackup;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zalvono.moments.App;
import com.zalvono.syphotobackup.item.BackupRecordItem;
import com.zalvono.syphotobackup.item.MediaStoreSource;
import com.zalvono.syphotobackup.item.SkippedFilesItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's store of backed-up files (table BackupTableName) and skipped files, on the schema of
 * BackupDBConstants. A record's _path is the folder path followed by the file name; the "path"
 * arguments of the max-time queries are folder paths and match only files directly in that folder.
 */
public class BackupRecordsUtil extends SQLiteOpenHelper implements BackupDBConstants {
    private static final String DB_NAME = "backup_records.db";
    private static final int DB_VERSION = 1;
    /**
     * All three ? placeholders are bound to the folder path: the stored path must start with it,
     * and the rest must hold no slash. For folder "/DCIM/", "/DCIM/a.jpg" leaves "a.jpg" and
     * matches, but "/DCIM/Camera/a.jpg" leaves "Camera/a.jpg" and does not.
     */
    private static final String IN_FOLDER = "substr(" + _PATH + ", 1, length(?)) = ? AND instr(substr(" + _PATH + ", length(?) + 1), '/') = 0";

    /**
     * Created on the first getInstance call; getInstance is synchronized, so concurrent first
     * calls still produce a single helper.
     */
    private static BackupRecordsUtil sInstance;

    public static synchronized BackupRecordsUtil getInstance() {
        if (sInstance == null) {
            sInstance = new BackupRecordsUtil(App.getContext());
        }
        return sInstance;
    }

    private BackupRecordsUtil(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE(path, type) ON CONFLICT REPLACE turns addEntry into an upsert: adding the same
        // path and media type again deletes the old row and inserts a new one with a new _ID.
        db.execSQL("CREATE TABLE " + BackupTableName + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + _PATH + " TEXT NOT NULL, " + _DB_ID + " INTEGER, " + _DATA_SOURCE + " TEXT, "
                + _ADDED_TIME + " INTEGER, " + _TAKEN_TIME + " INTEGER, " + _MODIFIED_TIME + " INTEGER, "
                + _UPLOAD_TIME + " INTEGER, " + _DB_TYPE + " INTEGER, " + _HAD_BEEN_CLEANED + " INTEGER DEFAULT " + BOOL_FALSE + ", "
                + _UPLOADED + " INTEGER DEFAULT " + BOOL_FALSE + ", " + _MD5 + " TEXT, "
                + "UNIQUE(" + _PATH + ", " + _DB_TYPE + ") ON CONFLICT REPLACE)");
        // Each uri is stored once; inserting a uri that is already there replaces its row.
        db.execSQL("CREATE TABLE " + _SKIPPED_FILES_TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + _URI + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, " + _PATH + " TEXT, " + _TYPE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addEntry(BackupRecordItem item) {
        ContentValues values = new ContentValues();
        values.put(_PATH, item.getPath());
        values.put(_DB_ID, item.getDbId());
        values.put(_DATA_SOURCE, item.getDataSource());
        values.put(_ADDED_TIME, item.getAddedTime());
        values.put(_TAKEN_TIME, item.getTakenTime());
        values.put(_MODIFIED_TIME, item.getModifiedTime());
        values.put(_UPLOAD_TIME, item.getUploadTime());
        values.put(_DB_TYPE, item.getDbType());
        values.put(_HAD_BEEN_CLEANED, item.getHadBeenCleaned() ? BOOL_TRUE : BOOL_FALSE);
        values.put(_UPLOADED, item.getUploaded() ? BOOL_TRUE : BOOL_FALSE);
        values.put(_MD5, item.getMd5());
        getWritableDatabase().insert(BackupTableName, null, values);
    }

    /**
     * Marks the folder as backed up as of now, so only media added, taken or modified later is
     * backed up. "FAKE_MD5" stands in for a hash because no real file stands behind the entry.
     */
    public void addCurrentFakeEntry(MediaStoreSource source, String path) {
        long now = System.currentTimeMillis();
        // Added and modified times are stored in seconds, while taken and upload times stay in
        // milliseconds; for example, now = 12,345 ms gives 12 s.
        long nowInSeconds = now / 1000;
        // The path is the folder followed by the source's enum name, a name with no slash, so
        // IN_FOLDER counts this entry for that folder. The dbId is -1 and the data source is
        // empty.
        addEntry(new BackupRecordItem(path + source.name(), -1, "", nowInSeconds, now, nowInSeconds, now,
                source.toLong(), false, false, "FAKE_MD5"));
    }

    public void clearDB() {
        // Deletes only backup records; the skipped-files table and its flag stay as they are.
        getWritableDatabase().delete(BackupTableName, null, null);
    }

    public long queryMaxAddedTime(MediaStoreSource source, String path) {
        return queryMax(_ADDED_TIME, source, path);
    }

    public long queryMaxTakenTime(MediaStoreSource source, String path) {
        return queryMax(_TAKEN_TIME, source, path);
    }

    public long queryMaxModifiedTime(MediaStoreSource source, String path) {
        return queryMax(_MODIFIED_TIME, source, path);
    }

    public long queryMaxUploadedTime(String path) {
        // With a null source no media type filter is added, so rows of every type in the folder
        // count.
        return queryMax(_UPLOAD_TIME, null, path);
    }

    private long queryMax(String column, MediaStoreSource source, String path) {
        // MAX over no rows gives NULL, and IFNULL turns that into -1; an empty folder therefore
        // reports -1.
        String sql = "SELECT IFNULL(MAX(" + column + "), -1) FROM " + BackupTableName + " WHERE " + IN_FOLDER;
        String[] args;
        if (source != null) {
            sql += " AND " + _DB_TYPE + " = ?";
            // The arguments follow the placeholder order: three for IN_FOLDER, then the media
            // type.
            args = new String[]{path, path, path, String.valueOf(source.toLong())};
        } else {
            args = new String[]{path, path, path};
        }
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            // An aggregate without GROUP BY returns exactly one row, so the -1 fallback only
            // covers an empty cursor.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    public boolean queryMD5Exist(String md5) {
        // The limit of "1" stops at the first hit. Fake entries carry "FAKE_MD5", so a lookup of
        // that string is true once any fake entry exists.
        try (Cursor cursor = getReadableDatabase().query(BackupTableName, new String[]{_ID}, _MD5 + " = ?",
                new String[]{md5}, null, null, null, "1")) {
            return cursor.moveToFirst();
        }
    }

    public BackupRecordItem queryBackupRecordByPath(String path) {
        // The path must match exactly, across all media types; if several types share the path,
        // whichever row the query returns first is used.
        List<BackupRecordItem> records = queryRecords(_PATH + " = ?", new String[]{path});
        return records.isEmpty() ? null : records.get(0);
    }

    public List<BackupRecordItem> listAllUploadedFilePath() {
        // Rows that are marked uploaded and not yet marked cleaned.
        return queryRecords(_UPLOADED + " = " + BOOL_TRUE + " AND " + _HAD_BEEN_CLEANED + " = " + BOOL_FALSE, null);
    }

    private List<BackupRecordItem> queryRecords(String selection, String[] args) {
        List<BackupRecordItem> result = new ArrayList<>();
        // A null column list returns every column. Each column is found by name, so column order
        // does not matter; a missing column makes getColumnIndexOrThrow throw.
        try (Cursor c = getReadableDatabase().query(BackupTableName, null, selection, args, null, null, null)) {
            while (c.moveToNext()) {
                result.add(new BackupRecordItem(
                        c.getString(c.getColumnIndexOrThrow(_PATH)),
                        c.getLong(c.getColumnIndexOrThrow(_DB_ID)),
                        c.getString(c.getColumnIndexOrThrow(_DATA_SOURCE)),
                        c.getLong(c.getColumnIndexOrThrow(_ADDED_TIME)),
                        c.getLong(c.getColumnIndexOrThrow(_TAKEN_TIME)),
                        c.getLong(c.getColumnIndexOrThrow(_MODIFIED_TIME)),
                        c.getLong(c.getColumnIndexOrThrow(_UPLOAD_TIME)),
                        c.getLong(c.getColumnIndexOrThrow(_DB_TYPE)),
                        c.getInt(c.getColumnIndexOrThrow(_HAD_BEEN_CLEANED)) == BOOL_TRUE,
                        c.getInt(c.getColumnIndexOrThrow(_UPLOADED)) == BOOL_TRUE,
                        c.getString(c.getColumnIndexOrThrow(_MD5))));
            }
        }
        return result;
    }

    /**
     * The record is found by the MediaStore uri's collection and id, the parts a record's
     * mediaStoreUri is built from.
     */
    public void markPhotoDeleted(String uri, boolean isDeleted) {
        for (MediaStoreSource source : MediaStoreSource.values()) {
            // A uri made of a source's collection uri, a slash and an id such as 42 flags the rows
            // of that source's type whose dbId is 42. The first source that matches wins, and a
            // uri that matches no source changes nothing.
            if (uri.startsWith(source.getUri().toString() + "/")) {
                ContentValues values = new ContentValues();
                values.put(_HAD_BEEN_CLEANED, isDeleted ? BOOL_TRUE : BOOL_FALSE);
                getWritableDatabase().update(BackupTableName, values, _DB_TYPE + " = ? AND " + _DB_ID + " = ?",
                        new String[]{String.valueOf(source.toLong()), String.valueOf(ContentUris.parseId(Uri.parse(uri)))});
                return;
            }
        }
    }

    public void insertSkippedFile(Context context, String uri, String filePath, SkippedFilesItem.SkippedType type) {
        ContentValues values = new ContentValues();
        values.put(_URI, uri);
        values.put(_PATH, filePath);
        values.put(_TYPE, type.getId());
        getWritableDatabase().insert(_SKIPPED_FILES_TABLE_NAME, null, values);
        // The flag lets hasSkippedFiles answer without querying the table.
        PBConfig.setHasSkippedFiles(true);
    }

    public List<SkippedFilesItem> listSkippedFilesRecord() {
        List<SkippedFilesItem> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(_SKIPPED_FILES_TABLE_NAME, null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                result.add(new SkippedFilesItem(c.getString(c.getColumnIndexOrThrow(_URI)),
                        c.getString(c.getColumnIndexOrThrow(_PATH)),
                        SkippedFilesItem.SkippedType.fromId(c.getInt(c.getColumnIndexOrThrow(_TYPE)))));
            }
        }
        return result;
    }

    public boolean hasSkippedFiles(Context context) {
        // The answer comes from the flag, not from the table.
        return PBConfig.hasSkippedFiles();
    }

    public void clearSkippedFilesRecord(Context context) {
        getWritableDatabase().delete(_SKIPPED_FILES_TABLE_NAME, null, null);
        PBConfig.setHasSkippedFiles(false);
    }
}
