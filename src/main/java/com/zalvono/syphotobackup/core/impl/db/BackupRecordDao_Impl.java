/*
 * Implements BackupRecordDao on a RoomDatabase. Writes go through a shared insertion adapter or
 * through reusable compiled statements, each wrapped in a transaction. Reads run pooled
 * RoomSQLiteQuery objects and turn their cursors into single values or into BackupRecordTable
 * lists. Every SQL placeholder is positional, so a parameter that appears several times in the
 * declared query is bound once per place it appears. Each statement or query object is released in
 * a finally block, so it goes back to the pool even when the database call throws.
 */
package com.zalvono.syphotobackup.core.impl.db;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Override;
import java.lang.String;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BackupRecordDao_Impl extends BackupRecordDao {
  // This is the database that every statement compiles against and every transaction runs on.
  private final RoomDatabase __db;

  // Holds one compiled INSERT OR REPLACE and binds each record into it; it is built once per DAO.
  private final EntityInsertionAdapter<BackupRecordTable> __insertionAdapterOfBackupRecordTable;

  // A reusable compiled statement: acquire hands out the cached one when it is free, and every
  // acquire must be followed by a release so later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfRemoveByPath;

  private final SharedSQLiteStatement __preparedStmtOfMarkPhotoDeleted;

  public BackupRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBackupRecordTable = new EntityInsertionAdapter<BackupRecordTable>(__db) {
      @Override
      public String createQuery() {
        // The columns are listed in the order that bind fills them, from _path at index 1 to _md5
        // at index 11. Reordering one side alone would store values in the wrong columns.
        return "INSERT OR REPLACE INTO `BackupRecordTable` (`_path`,`_db_id`,`_data_source`,`_added_time`,`_taken_time`,`_modified_time`,`_upload_time`,`_db_type`,`_had_been_cleaned`,`_uploaded`,`_md5`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BackupRecordTable value) {
        // Android's SQLite statements reject null in bindString, so nullable text columns take
        // bindNull instead.
        if (value.getPath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPath());
        }
        stmt.bindLong(2, value.getDbId());
        if (value.getDataSource() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDataSource());
        }
        stmt.bindLong(4, value.getAddedTime());
        stmt.bindLong(5, value.getTakenTime());
        stmt.bindLong(6, value.getModifiedTime());
        stmt.bindLong(7, value.getUploadTime());
        stmt.bindLong(8, value.getDbType());
        final int _tmp;
        // Booleans are stored as 1 or 0, and __readBackupRecordTableList reads any nonzero value
        // back as true.
        _tmp = value.getHadBeenCleaned() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getUploaded() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        if (value.getMd5() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getMd5());
        }
      }
    };
    this.__preparedStmtOfRemoveByPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There are three placeholders for the single path parameter: the length inside substr,
        // the compared prefix, and the length used for the instr test on the remainder.
        final String _query = "DELETE FROM BackupRecordTable WHERE substr(_path, 1, length(?)) = ? AND instr(substr(_path, length(?) + 1), '/') = 0";
        return _query;
      }
    };
    this.__preparedStmtOfMarkPhotoDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The arguments come in this order: the flag value, then the type, then the id.
        // markPhotoDeleted binds them at positions 1, 2 and 3.
        final String _query = "UPDATE BackupRecordTable SET _had_been_cleaned = ? WHERE _db_type = ? AND _db_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final BackupRecordTable record) {
    // This is Room's guard against running a blocking call inside a suspending coroutine
    // transaction; in that case it throws instead.
    __db.assertNotSuspendingTransaction();
    // The insert commits only if setTransactionSuccessful is reached. If the adapter throws,
    // endTransaction in the finally block rolls back, so a failed insert leaves no row.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBackupRecordTable.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeByPath(final String path) {
    __db.assertNotSuspendingTransaction();
    // acquire returns the cached statement if no other call holds it, otherwise a new one. All
    // three slots are rebound on every call, so values from an earlier use never carry over.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveByPath.acquire();
    int _argIndex = 1;
    // With null bound, length(NULL) and the comparisons give NULL, so no row matches and nothing
    // is deleted.
    if (path == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, path);
    }
    _argIndex = 2;
    if (path == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, path);
    }
    _argIndex = 3;
    if (path == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, path);
    }
    // Binding happens before the transaction starts; the delete commits only if
    // executeUpdateDelete returns normally.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after endTransaction in the same finally block, so it goes back
      // to the pool even when the delete throws.
      __preparedStmtOfRemoveByPath.release(_stmt);
    }
  }

  @Override
  public void markPhotoDeleted(final long dbType, final long dbId, final boolean isDeleted) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkPhotoDeleted.acquire();
    int _argIndex = 1;
    final int _tmp;
    // SQLite has no boolean type: true is stored as 1 and false as 0 in _had_been_cleaned, which
    // is what listAllUploadedFilePath tests with = 1 and = 0.
    _tmp = isDeleted ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, dbType);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, dbId);
    __db.beginTransaction();
    try {
      // Updates every row with that type and id; matching no rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkPhotoDeleted.release(_stmt);
    }
  }

  @Override
  public List<BackupRecordTable> queryPathList(final String path) {
    final String _sql = "SELECT * FROM BackupRecordTable WHERE _path = ?";
    // A pooled query object sized for one argument; the release in the finally block returns it to
    // the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null path binds NULL, and _path = NULL is never true in SQL, so the result is an empty
    // list.
    if (path == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, path);
    }
    __db.assertNotSuspendingTransaction();
    // false means the cursor is used directly rather than copied, and null means there is no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The cursor is read in full before the finally block closes it, so the returned list stays
      // valid afterwards.
      return __readBackupRecordTableList(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BackupRecordTable> queryMD5List(final String md5) {
    final String _sql = "SELECT * FROM BackupRecordTable WHERE _md5 = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null md5 matches nothing, since = NULL is never true; records whose _md5 is NULL cannot be
    // found this way either.
    if (md5 == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, md5);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readBackupRecordTableList(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long queryMaxAddedTime(final long dbType, final String path) {
    final String _sql = "SELECT IFNULL(MAX(_added_time), -1) FROM BackupRecordTable WHERE _db_type = ? AND substr(_path, 1, length(?)) = ? AND instr(substr(_path, length(?) + 1), '/') = 0";
    // There are four slots: dbType, then path three times, for the prefix length, the prefix
    // itself and the start of the remainder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    _statement.bindLong(1, dbType);
    if (path == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, path);
    }
    if (path == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, path);
    }
    if (path == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, path);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // An aggregate without GROUP BY yields one row, so for a folder with no matching records the
      // value read here is the -1 from IFNULL; for example, an empty table gives -1.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long queryMaxTakenTime(final long dbType, final String path) {
    // Same shape as queryMaxAddedTime, but over _taken_time.
    final String _sql = "SELECT IFNULL(MAX(_taken_time), -1) FROM BackupRecordTable WHERE _db_type = ? AND substr(_path, 1, length(?)) = ? AND instr(substr(_path, length(?) + 1), '/') = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    _statement.bindLong(1, dbType);
    if (path == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, path);
    }
    if (path == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, path);
    }
    if (path == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, path);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long queryMaxModifiedTime(final long dbType, final String path) {
    // Same shape as queryMaxAddedTime, but over _modified_time.
    final String _sql = "SELECT IFNULL(MAX(_modified_time), -1) FROM BackupRecordTable WHERE _db_type = ? AND substr(_path, 1, length(?)) = ? AND instr(substr(_path, length(?) + 1), '/') = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    _statement.bindLong(1, dbType);
    if (path == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, path);
    }
    if (path == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, path);
    }
    if (path == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, path);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long queryMaxUploadTime(final String path) {
    // With no type filter, path is the first placeholder and fills slots 1 to 3.
    final String _sql = "SELECT IFNULL(MAX(_upload_time), -1) FROM BackupRecordTable WHERE substr(_path, 1, length(?)) = ? AND instr(substr(_path, length(?) + 1), '/') = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    if (path == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, path);
    }
    if (path == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, path);
    }
    if (path == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, path);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BackupRecordTable> listAllUploadedFilePath() {
    // The SQL is fixed and takes no arguments, so the query object is acquired with size 0.
    final String _sql = "SELECT * FROM BackupRecordTable WHERE _uploaded = 1 AND _had_been_cleaned = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readBackupRecordTableList(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Turns every row of a SELECT * cursor into a BackupRecordTable. Column indexes are looked up
  // once by name, and a missing column throws IllegalArgumentException, so callers must select all
  // eleven columns.
  private List<BackupRecordTable> __readBackupRecordTableList(final Cursor _cursor) {
    final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "_path");
    final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "_db_id");
    final int _cursorIndexOfDataSource = CursorUtil.getColumnIndexOrThrow(_cursor, "_data_source");
    final int _cursorIndexOfAddedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_added_time");
    final int _cursorIndexOfTakenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_taken_time");
    final int _cursorIndexOfModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_modified_time");
    final int _cursorIndexOfUploadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_upload_time");
    final int _cursorIndexOfDbType = CursorUtil.getColumnIndexOrThrow(_cursor, "_db_type");
    final int _cursorIndexOfHadBeenCleaned = CursorUtil.getColumnIndexOrThrow(_cursor, "_had_been_cleaned");
    final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "_uploaded");
    final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "_md5");
    // The list is sized from the row count up front. A new cursor sits before the first row, so
    // the first moveToNext moves to row 0.
    final List<BackupRecordTable> _result = new ArrayList<BackupRecordTable>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final BackupRecordTable _item;
      // The arguments are positional, in the order of BackupRecordTable's constructor; the two
      // flags come back as true for any nonzero value.
      _item = new BackupRecordTable(_cursor.getString(_cursorIndexOfPath),
          _cursor.getLong(_cursorIndexOfDbId),
          _cursor.getString(_cursorIndexOfDataSource),
          _cursor.getLong(_cursorIndexOfAddedTime),
          _cursor.getLong(_cursorIndexOfTakenTime),
          _cursor.getLong(_cursorIndexOfModifiedTime),
          _cursor.getLong(_cursorIndexOfUploadTime),
          _cursor.getLong(_cursorIndexOfDbType),
          _cursor.getInt(_cursorIndexOfHadBeenCleaned) != 0,
          _cursor.getInt(_cursorIndexOfUploaded) != 0,
          _cursor.getString(_cursorIndexOfMd5));
      _result.add(_item);
    }
    // An empty cursor gives an empty list, never null.
    return _result;
  }
}
