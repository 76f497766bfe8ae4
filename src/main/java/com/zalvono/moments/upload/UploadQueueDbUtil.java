/*
 * Stores upload tasks in one SQLite table. A lazily built singleton opens the database through an
 * inner SQLiteOpenHelper and keeps the handle in a static field shared by all instances;
 * getInstance builds a new instance whenever that handle is missing or closed. The write methods
 * map UploadItem fields to columns and address single rows by the item's row id, or groups of rows
 * by status, while loadAllTasks rebuilds UploadItem objects from every row.
 */
package com.zalvono.moments.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvono.moments.App;
import com.zalvono.moments.util.SynoLog;

import java.util.ArrayList;
import java.util.List;

import static com.zalvono.moments.upload.UploadQueueDBConstants.*;

public class UploadQueueDbUtil {
    private static final String LOG_TAG = UploadQueueDbUtil.class.getSimpleName();
    /**
     * Static and assigned on each constructor run, so a rebuilt instance replaces the handle for
     * every caller.
     */
    private static SQLiteDatabase mDB;
    private static UploadQueueDbUtil instance;

    private UploadQueueDbUtil() {
        UploadQueueOpenHelper mDBHelper = new UploadQueueOpenHelper(App.getContext());
        try {
            mDB = mDBHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            SynoLog.e(LOG_TAG, "Opening the database failed");
            // If the open fails, mDB stays null. getInstance then builds a new instance, which
            // tries to open again, and every query method on this one throws.
            mDB = null;
        }
    }

    public synchronized static UploadQueueDbUtil getInstance() {
        // Rebuilds when no instance exists yet, when the last open failed and left mDB null, or
        // when the database was closed; synchronized keeps two threads from building instances at
        // once.
        if (instance == null || mDB == null || mDB.isOpen() == false) {
            instance = new UploadQueueDbUtil();
        }

        return instance;
    }

    /**
     * Writes every column, turning the boolean into 1 or 0, and returns the new row id from
     * SQLiteDatabase.insert, or -1 if the insert fails. The id is not set on the item here;
     * updateTask and deleteTask find the row only through a row id set on the item.
     */
    public long insertTask(UploadItem inputItem) {
        SynoLog.d(LOG_TAG, " insertTask fileName = " + inputItem.getFullName() + " , size = " + inputItem.getFileSize());
        ContentValues itemContent = new ContentValues();
        itemContent.put(_URI, inputItem.getUri());
        itemContent.put(_BASENAME, inputItem.getBaseName());
        itemContent.put(_EXT, inputItem.getExt());
        itemContent.put(_FILESIZE, inputItem.getFileSize());
        itemContent.put(_BYTEREAD, inputItem.getBytesRead());
        itemContent.put(_LASTMODIFIED, inputItem.getLastModified());
        itemContent.put(_STATUS, inputItem.getStatus().getValue());
        itemContent.put(_ALBUM_ID, inputItem.getAlbumId());
        itemContent.put(_ALBUM_NAME, inputItem.getAlbumName());
        itemContent.put(_ERROR_CODE, inputItem.getErrorCode());
        itemContent.put(_TO_TEAM_LIB, inputItem.isToTeamLib() ? 1 : 0);
        return mDB.insert(UploadQueueTableName, null, itemContent);
    }

    /**
     * Rewrites only progress, status, album id and error code, for the row whose _ID equals the
     * item's row id; if that id matches no row, nothing is written.
     */
    public void updateTask(UploadItem inputItem) {
        SynoLog.d(LOG_TAG, " updateTask fileName = " + inputItem.getFullName() + " , status = " + inputItem.getStatus());
        ContentValues itemUpdateValues = new ContentValues();
        itemUpdateValues.put(_BYTEREAD, inputItem.getBytesRead());
        itemUpdateValues.put(_STATUS, inputItem.getStatus().getValue());
        itemUpdateValues.put(_ALBUM_ID, inputItem.getAlbumId());
        itemUpdateValues.put(_ERROR_CODE, inputItem.getErrorCode());

        String where = _ID + " = ? ";
        String[] whereArgs = new String[]{String.valueOf(inputItem.getRowId())};
        mDB.update(UploadQueueTableName, itemUpdateValues, where, whereArgs);
    }

    /**
     * Deletes by row id only; an item whose row id matches no row deletes nothing.
     */
    public void deleteTask(UploadItem inputItem) {
        SynoLog.d(LOG_TAG, " deleteTask fileName = " + inputItem.getFullName() + " , rowId = " + inputItem.getRowId());
        String where = _ID + " = ? ";
        String[] whereArgs = new String[]{String.valueOf(inputItem.getRowId())};
        mDB.delete(UploadQueueTableName, where, whereArgs);
    }

    public void deleteAllCompletedTask() {
        SynoLog.d(LOG_TAG, " deleteAllCompletedTask ");
        // The status is passed as a string, but the column's INTEGER affinity makes SQLite compare
        // it as a number, so rows stored with getValue() match.
        String where = _STATUS + " = ? ";
        String[] whereArgs = new String[]{String.valueOf(UploadItem.TASK_STATUS.TASK_COMPLETED.getValue())};
        mDB.delete(UploadQueueTableName, where, whereArgs);
    }

    /**
     * Complement of deleteAllCompletedTask: removes every row whose status is not the completed
     * value.
     */
    public void deleteAllJobTask() {
        SynoLog.d(LOG_TAG, " deleteAllJobTask ");
        String where = _STATUS + " != ? ";
        String[] whereArgs = new String[]{String.valueOf(UploadItem.TASK_STATUS.TASK_COMPLETED.getValue())};
        mDB.delete(UploadQueueTableName, where, whereArgs);
    }

    /**
     * Package-private; removes every row regardless of status.
     */
    void deleteAllTasks() {
        SynoLog.d(LOG_TAG, " deleteAllTasks ");
        mDB.delete(UploadQueueTableName, null, null);
    }

    /**
     * Reads every row and column with no ordering clause, so the list follows SQLite's return
     * order; an empty table or a null cursor yields an empty list.
     */
    public List<UploadItem> loadAllTasks() {
        SynoLog.d(LOG_TAG, " loadAllTasks ");
        List<UploadItem> retList = new ArrayList<>();
        Cursor cursor = mDB.query(UploadQueueTableName,
                null, null, null, null, null, null);
        if (null == cursor) {
            return retList;
        }
        try {
            // Column indices are looked up once before the loop, not per row.
            int idColumnIndex = cursor.getColumnIndex(_ID);
            int uriColumnIndex = cursor.getColumnIndex(_URI);
            int nameColumnIndex = cursor.getColumnIndex(_BASENAME);
            int extColumnIndex = cursor.getColumnIndex(_EXT);
            int fileSizeColumnIndex = cursor.getColumnIndex(_FILESIZE);
            int byteReadColumnIndex = cursor.getColumnIndex(_BYTEREAD);
            int lastModifiedColumnIndex = cursor.getColumnIndex(_LASTMODIFIED);
            int statusColumnInex = cursor.getColumnIndex(_STATUS);
            int albumIdColumnIndex = cursor.getColumnIndex(_ALBUM_ID);
            int albumNameColumnIndex = cursor.getColumnIndex(_ALBUM_NAME);
            int errCodeColumnIndex = cursor.getColumnIndex(_ERROR_CODE);
            int toTeamColumnIndex = cursor.getColumnIndex(_TO_TEAM_LIB);

            if (cursor.moveToFirst()) do {
                long id = cursor.getLong(idColumnIndex);
                String uri = cursor.getString(uriColumnIndex);
                String name = cursor.getString(nameColumnIndex);
                String ext = cursor.getString(extColumnIndex);
                long size = cursor.getLong(fileSizeColumnIndex);
                long bytesRead = cursor.getLong(byteReadColumnIndex);
                long lastModified = cursor.getLong(lastModifiedColumnIndex);
                int status = cursor.getInt(statusColumnInex);
                int albumId = cursor.getInt(albumIdColumnIndex);
                String albumName = cursor.getString(albumNameColumnIndex);
                int errCode = cursor.getInt(errCodeColumnIndex);
                // Reverses insertTask's mapping: any non-zero value reads as true.
                boolean toTeamLib = cursor.getInt(toTeamColumnIndex) != 0;
                // The constructor takes the file fields; status, progress, album and error code
                // are applied afterwards through setters.
                UploadItem item = new UploadItem(size, uri, ext, name, lastModified, toTeamLib);
                item.setRowId(id);
                item.setStatus(UploadItem.TASK_STATUS.valueOf(status));
                item.setBytesRead(bytesRead);
                item.setAlbumId(albumId);
                item.setAlbumName(albumName);
                item.setErrorCode(errCode);
                retList.add(item);
            } while (cursor.moveToNext());
            SynoLog.d(LOG_TAG, " loadAllTasks retList ");
        } finally {
            // Closing in finally releases the cursor even if building an item throws.
            cursor.close();
        }

        return retList;
    }


    /**
     * Owns the schema: version 3 defines the current table, and onUpgrade adds the columns
     * introduced since older versions.
     */
    private static class UploadQueueOpenHelper extends SQLiteOpenHelper {
        private static final String _DBName = "Dali_Upload_Queue.db";
        private static final int _DBVersion = 3;

        public UploadQueueOpenHelper(Context context) {
            super(context, _DBName, null, _DBVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Creates the full current schema, including the two columns that onUpgrade adds, so a
            // new database needs no upgrade step.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + UploadQueueTableName
                    + "( " + _ID + " INTEGER PRIMARY KEY, "
                    + _URI + " VARCHAR, "
                    + _BASENAME + " VARCHAR, "
                    + _EXT + " VARCHAR, "
                    + _FILESIZE + " INTEGER, "
                    + _BYTEREAD + " INTEGER, "
                    + _LASTMODIFIED + " INTEGER, "
                    + _STATUS + " INTEGER, "
                    + _ALBUM_ID + " INTEGER DEFAULT -1, "
                    + _ALBUM_NAME + " VARCHAR, "
                    + _ERROR_CODE + " INTEGER DEFAULT 0, "
                    + _TO_TEAM_LIB + " INTEGER DEFAULT 0 "
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // The transaction makes the column additions all-or-nothing: if one ALTER throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back.
                db.beginTransaction();
                // Applies each step from the old version up to the new one in order. Example:
                // oldVersion 1 and newVersion 3 run case 1 then case 2, adding _errorCode and then
                // _toTeamLib; from version 2 only case 2 runs.
                for (int version = oldVersion; version < newVersion; version++) {
                    switch (version) {
                        case 1: {
                            db.execSQL("ALTER TABLE " + UploadQueueTableName + " add column " + _ERROR_CODE + " INTEGER DEFAULT 0 ");
                            break;
                        }
                        case 2: {
                            db.execSQL("ALTER TABLE " + UploadQueueTableName + " add column " + _TO_TEAM_LIB + " INTEGER DEFAULT 0 ");
                            break;
                        }
                        default:
                            break;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
