package com.zalvono.syphotobackup.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class BackupQueueDatabase_Impl extends BackupQueueDatabase {
    private volatile BackupQueueDao _backupQueueDao;

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 2 must equal the database version. The two hash arguments must equal the
        // identity_hash written in createAllTables, or opening fails the integrity check.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase _db) {
                // This must agree with onValidateSchema: all four columns NOT NULL, with
                // media_store_db_id as the single-column primary key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `BackupQueueTable` (`file_path` TEXT NOT NULL, `fileName` TEXT NOT NULL, `media_store_source` INTEGER NOT NULL, `media_store_db_id` INTEGER NOT NULL, PRIMARY KEY(`media_store_db_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash is read back on every open and compared with the expected one. A
                // schema change needs both to change together.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd436906211c5b655cd21524de79ca8de')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Runs only on destructive migration. Callbacks are told after the table is
                // already dropped.
                _db.execSQL("DROP TABLE IF EXISTS `BackupQueueTable`");
                if (BackupQueueDatabase_Impl.this.mCallbacks != null) {
                    int _size = BackupQueueDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) BackupQueueDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (BackupQueueDatabase_Impl.this.mCallbacks != null) {
                    int _size = BackupQueueDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) BackupQueueDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the invalidation tracker is initialised, because the
                // tracker works on this connection.
                BackupQueueDatabase_Impl.this.mDatabase = _db;
                BackupQueueDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (BackupQueueDatabase_Impl.this.mCallbacks != null) {
                    int _size = BackupQueueDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) BackupQueueDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsBackupQueueTable = new HashMap<>(4);
                _columnsBackupQueueTable.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 0, null, 1));
                _columnsBackupQueueTable.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, 1));
                _columnsBackupQueueTable.put("media_store_source", new TableInfo.Column("media_store_source", "INTEGER", true, 0, null, 1));
                // Primary key position 1 marks media_store_db_id as the key. Position 0 on the
                // other columns means they are not part of it.
                _columnsBackupQueueTable.put("media_store_db_id", new TableInfo.Column("media_store_db_id", "INTEGER", true, 1, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysBackupQueueTable = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesBackupQueueTable = new HashSet<>(0);
                TableInfo _infoBackupQueueTable = new TableInfo("BackupQueueTable", _columnsBackupQueueTable, _foreignKeysBackupQueueTable, _indicesBackupQueueTable);
                TableInfo _existingBackupQueueTable = TableInfo.read(_db, "BackupQueueTable");
                // Any difference in columns, types, nullability, key, foreign keys or indices
                // fails validation. The Expected and Found text then ends up in the error.
                if (!_infoBackupQueueTable.equals(_existingBackupQueueTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "BackupQueueTable(com.zalvono.syphotobackup.db.BackupQueueTable).\n Expected:\n" + _infoBackupQueueTable + "\n Found:\n" + _existingBackupQueueTable);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "d436906211c5b655cd21524de79ca8de", "d436906211c5b655cd21524de79ca8de");
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // Observers are notified only for changes to BackupQueueTable.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BackupQueueTable");
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // The main thread is refused because this runs a blocking delete, a checkpoint and
        // possibly VACUUM.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `BackupQueueTable`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint runs even if the delete failed. VACUUM is skipped while an outer
            // transaction is still open, because SQLite cannot vacuum inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override // com.zalvono.syphotobackup.db.BackupQueueDatabase
    public BackupQueueDao backupQueueDao() {
        BackupQueueDao backupQueueDao;
        // The volatile read avoids the lock after the first call. The second check inside
        // synchronized ensures only one BackupQueueDao_Impl is ever created.
        if (this._backupQueueDao != null) {
            return this._backupQueueDao;
        }
        synchronized (this) {
            if (this._backupQueueDao == null) {
                this._backupQueueDao = new BackupQueueDao_Impl(this);
            }
            backupQueueDao = this._backupQueueDao;
        }
        return backupQueueDao;
    }
}
