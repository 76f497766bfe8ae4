package com.zalvono.syphotobackup.db;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.zalvono.syphotobackup.item.MediaStoreSource;
import java.lang.Override;
import java.lang.String;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BackupQueueDao_Impl implements BackupQueueDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BackupQueueTable> __insertionAdapterOfBackupQueueTable;

  private final MediaStoreSourceConverter __mediaStoreSourceConverter = new MediaStoreSourceConverter();

  private final EntityDeletionOrUpdateAdapter<BackupQueueTable> __deletionAdapterOfBackupQueueTable;

  private final SharedSQLiteStatement __preparedStmtOfClearBackupQueueTable;

  public BackupQueueDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBackupQueueTable = new EntityInsertionAdapter<BackupQueueTable>(__db) {
      @Override
      public String createQuery() {
        // IGNORE conflicts on media_store_db_id, so a file that is already queued keeps its first
        // path and name. The duplicate is dropped silently.
        return "INSERT OR IGNORE INTO `BackupQueueTable` (`file_path`,`fileName`,`media_store_source`,`media_store_db_id`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BackupQueueTable value) {
        if (value.getPath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPath());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        final long _tmp;
        // The source is stored as the Long from MediaStoreSourceConverter. Reading it back must go
        // through the same converter.
        _tmp = __mediaStoreSourceConverter.fromMediaStoreSourceToLong(value.getSource());
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getDbId());
      }
    };
    this.__deletionAdapterOfBackupQueueTable = new EntityDeletionOrUpdateAdapter<BackupQueueTable>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches only the primary key media_store_db_id. The path, name and source of
        // the passed task play no part.
        return "DELETE FROM `BackupQueueTable` WHERE `media_store_db_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BackupQueueTable value) {
        stmt.bindLong(1, value.getDbId());
      }
    };
    this.__preparedStmtOfClearBackupQueueTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM BackupQueueTable";
        return _query;
      }
    };
  }

  @Override
  public void insertBackupQueue(final List<BackupQueueTable> list) {
    __db.assertNotSuspendingTransaction();
    // The whole list is inserted in one transaction, so an exception rolls back every row of the
    // call. An empty list writes nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBackupQueueTable.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeBackupQueueTable(final BackupQueueTable task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfBackupQueueTable.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearBackupQueueTable() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is released after endTransaction, even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearBackupQueueTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearBackupQueueTable.release(_stmt);
    }
  }

  @Override
  public List<BackupQueueTable> getBackupQueue() {
    // There is no ORDER BY, so the queue comes back in no guaranteed order.
    final String _sql = "SELECT * FROM BackupQueueTable";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "media_store_source");
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_store_db_id");
      final List<BackupQueueTable> _result = new ArrayList<BackupQueueTable>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BackupQueueTable _item;
        final String _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final String _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final MediaStoreSource _tmpSource;
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfSource);
        _tmpSource = __mediaStoreSourceConverter.fromLongToMediaStoreSource(_tmp);
        final long _tmpDbId = _cursor.getLong(_cursorIndexOfDbId);
        _item = new BackupQueueTable(_tmpPath,_tmpFileName,_tmpSource,_tmpDbId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
