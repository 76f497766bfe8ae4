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
public final class SkippedFilesDao_Impl implements SkippedFilesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SkippedFilesTable> __insertionAdapterOfSkippedFilesTable;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAll;

  public SkippedFilesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSkippedFilesTable = new EntityInsertionAdapter<SkippedFilesTable>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes below: 1 is uri, 2 is path, 3 is type.
        return "INSERT OR REPLACE INTO `SkippedFilesTable` (`_uri`,`_path`,`_type`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SkippedFilesTable value) {
        if (value.getUri() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUri());
        }
        if (value.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPath());
        }
        stmt.bindLong(3, value.getType());
      }
    };
    this.__preparedStmtOfRemoveAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SkippedFilesTable";
        return _query;
      }
    };
  }

  @Override
  public void insert(final SkippedFilesTable item) {
    // Blocking DAO calls are refused inside a suspending transaction. The single insert then
    // commits only if it completes.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSkippedFilesTable.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and given back in finally, after
    // endTransaction. It is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAll.release(_stmt);
    }
  }

  @Override
  public List<SkippedFilesTable> queryAll() {
    final String _sql = "SELECT * FROM SkippedFilesTable";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly rather than copied. Both the cursor and the pooled query are
    // released in finally, on success or on exception.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Fails fast if the stored table lacks any of the three columns.
      final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "_uri");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "_path");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "_type");
      final List<SkippedFilesTable> _result = new ArrayList<SkippedFilesTable>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SkippedFilesTable _item;
        // _type is read as a plain Int. An unknown id is only mapped, to UNSUPPORTED_FORMAT, later
        // in toLibItem.
        _item = new SkippedFilesTable(_cursor.getString(_cursorIndexOfUri), _cursor.getString(_cursorIndexOfPath), _cursor.getInt(_cursorIndexOfType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
