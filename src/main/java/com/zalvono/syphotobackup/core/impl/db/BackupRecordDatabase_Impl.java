/*
 * Room database implementation backing two tables: backup records keyed by path and type, and
 * skipped files keyed by URI. createOpenHelper wires a RoomOpenHelper delegate into the configured
 * SQLite helper factory. That delegate creates or drops both tables, records the schema identity
 * hash, notifies registered callbacks, and validates the on-disk columns against the expected
 * layout. The invalidation tracker observes both tables so queries can be re-run when they change.
 * clearAllTables wipes both tables in one transaction, then checkpoints and compacts the file. The
 * two DAO accessors lazily create one instance each, shared by all callers.
 */
package com.zalvono.syphotobackup.core.impl.db;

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

public final class BackupRecordDatabase_Impl extends BackupRecordDatabase {
    /**
     * Volatile so the unlocked first read in the accessors sees a fully built DAO published by
     * another thread.
     */
    private volatile BackupRecordDao _backupRecordDao;
    private volatile SkippedFilesDao _skippedFilesDao;

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 2; RoomOpenHelper compares it with the stored version to decide between
        // create, migrate or drop.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The composite primary key lets one path appear once per _db_type value;
                // inserting the same path with the same type collides.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `BackupRecordTable` (`_path` TEXT NOT NULL, `_db_id` INTEGER NOT NULL, `_data_source` TEXT, `_added_time` INTEGER NOT NULL, `_taken_time` INTEGER NOT NULL, `_modified_time` INTEGER NOT NULL, `_upload_time` INTEGER NOT NULL, `_db_type` INTEGER NOT NULL, `_had_been_cleaned` INTEGER NOT NULL, `_uploaded` INTEGER NOT NULL, `_md5` TEXT NOT NULL, PRIMARY KEY(`_path`, `_db_type`))");
                // Keyed by _uri alone, so the same _path may appear under several URIs.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SkippedFilesTable` (`_uri` TEXT NOT NULL, `_path` TEXT NOT NULL, `_type` INTEGER NOT NULL, PRIMARY KEY(`_uri`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash in a fixed row (id 42); on later opens Room compares it
                // with the expected hash passed to the helper to detect schema changes.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd81048464d80db00c1332a18827d8251')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Called for destructive migration; all rows are lost, and the callbacks below are
                // told afterwards.
                _db.execSQL("DROP TABLE IF EXISTS `BackupRecordTable`");
                _db.execSQL("DROP TABLE IF EXISTS `SkippedFilesTable`");
                if (BackupRecordDatabase_Impl.this.mCallbacks != null) {
                    int _size = BackupRecordDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) BackupRecordDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (BackupRecordDatabase_Impl.this.mCallbacks != null) {
                    int _size = BackupRecordDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) BackupRecordDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database reference is stored before the invalidation tracker is initialized
                // and before callbacks run, so both can use it.
                BackupRecordDatabase_Impl.this.mDatabase = _db;
                BackupRecordDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (BackupRecordDatabase_Impl.this.mCallbacks != null) {
                    int _size = BackupRecordDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) BackupRecordDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes FTS sync triggers before a migration; neither table here is an FTS
                // table.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsBackupRecordTable = new HashMap<>(11);
                // Column arguments: name, SQL type, not-null flag, position in the primary key (0
                // when not part of it), default value, and how it was created. _path is key
                // position 1 and _db_type position 2, matching PRIMARY KEY(`_path`, `_db_type`).
                _columnsBackupRecordTable.put("_path", new TableInfo.Column("_path", "TEXT", true, 1, null, 1));
                _columnsBackupRecordTable.put("_db_id", new TableInfo.Column("_db_id", "INTEGER", true, 0, null, 1));
                // The only nullable column, matching the CREATE statement where _data_source lacks
                // NOT NULL.
                _columnsBackupRecordTable.put("_data_source", new TableInfo.Column("_data_source", "TEXT", false, 0, null, 1));
                _columnsBackupRecordTable.put("_added_time", new TableInfo.Column("_added_time", "INTEGER", true, 0, null, 1));
                _columnsBackupRecordTable.put("_taken_time", new TableInfo.Column("_taken_time", "INTEGER", true, 0, null, 1));
                _columnsBackupRecordTable.put("_modified_time", new TableInfo.Column("_modified_time", "INTEGER", true, 0, null, 1));
                _columnsBackupRecordTable.put("_upload_time", new TableInfo.Column("_upload_time", "INTEGER", true, 0, null, 1));
                _columnsBackupRecordTable.put("_db_type", new TableInfo.Column("_db_type", "INTEGER", true, 2, null, 1));
                _columnsBackupRecordTable.put("_had_been_cleaned", new TableInfo.Column("_had_been_cleaned", "INTEGER", true, 0, null, 1));
                _columnsBackupRecordTable.put("_uploaded", new TableInfo.Column("_uploaded", "INTEGER", true, 0, null, 1));
                _columnsBackupRecordTable.put("_md5", new TableInfo.Column("_md5", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysBackupRecordTable = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesBackupRecordTable = new HashSet<>(0);
                TableInfo _infoBackupRecordTable = new TableInfo("BackupRecordTable", _columnsBackupRecordTable, _foreignKeysBackupRecordTable, _indicesBackupRecordTable);
                // Reads the actual table layout from the open database for comparison with the
                // expected description.
                TableInfo _existingBackupRecordTable = TableInfo.read(_db, "BackupRecordTable");
                // Any difference in columns, types, nullability, key order, foreign keys or
                // indices fails validation; the message carries both the expected and found
                // layouts.
                if (!_infoBackupRecordTable.equals(_existingBackupRecordTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "BackupRecordTable(com.zalvono.syphotobackup.core.impl.db.BackupRecordTable).\n Expected:\n" + _infoBackupRecordTable + "\n Found:\n" + _existingBackupRecordTable);
                }
                HashMap<String, TableInfo.Column> _columnsSkippedFilesTable = new HashMap<>(3);
                _columnsSkippedFilesTable.put("_uri", new TableInfo.Column("_uri", "TEXT", true, 1, null, 1));
                _columnsSkippedFilesTable.put("_path", new TableInfo.Column("_path", "TEXT", true, 0, null, 1));
                _columnsSkippedFilesTable.put("_type", new TableInfo.Column("_type", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysSkippedFilesTable = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesSkippedFilesTable = new HashSet<>(0);
                TableInfo _infoSkippedFilesTable = new TableInfo("SkippedFilesTable", _columnsSkippedFilesTable, _foreignKeysSkippedFilesTable, _indicesSkippedFilesTable);
                TableInfo _existingSkippedFilesTable = TableInfo.read(_db, "SkippedFilesTable");
                // Checked only after BackupRecordTable passed, so at most one table mismatch is
                // reported per open.
                if (!_infoSkippedFilesTable.equals(_existingSkippedFilesTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "SkippedFilesTable(com.zalvono.syphotobackup.core.impl.db.SkippedFilesTable).\n Expected:\n" + _infoSkippedFilesTable + "\n Found:\n" + _existingSkippedFilesTable);
                }
                // Reached only when both tables match their expected layouts exactly.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "d81048464d80db00c1332a18827d8251", "256895d6aae18c2fcb73c7dc68c6f324");
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        // The configured factory builds the actual helper; the RoomOpenHelper is its callback, so
        // create, open and upgrade events flow into the delegate.
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // No shadow tables or views; changes to either listed table notify observers of that
        // table.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BackupRecordTable", "SkippedFilesTable");
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Fails when called on the main thread, because the delete and VACUUM below are blocking
        // disk work.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so either both tables are emptied or, on
            // failure, neither is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `BackupRecordTable`");
            _db.execSQL("DELETE FROM `SkippedFilesTable`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally after the transaction ends, even if a delete threw. The full WAL
            // checkpoint moves pending pages into the main file before compaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction
            // is still open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override // com.zalvono.syphotobackup.core.impl.db.BackupRecordDatabase
    public BackupRecordDao backupRecordDao() {
        BackupRecordDao backupRecordDao;
        // Fast path without locking once the DAO exists; the synchronized re-check below prevents
        // two threads from each creating an instance.
        if (this._backupRecordDao != null) {
            return this._backupRecordDao;
        }
        synchronized (this) {
            if (this._backupRecordDao == null) {
                this._backupRecordDao = new BackupRecordDao_Impl(this);
            }
            backupRecordDao = this._backupRecordDao;
        }
        return backupRecordDao;
    }

    @Override // com.zalvono.syphotobackup.core.impl.db.BackupRecordDatabase
    public SkippedFilesDao skippedFilesDao() {
        SkippedFilesDao skippedFilesDao;
        // Same double-checked lazy creation as backupRecordDao, guarded by the same lock on this
        // database object.
        if (this._skippedFilesDao != null) {
            return this._skippedFilesDao;
        }
        synchronized (this) {
            if (this._skippedFilesDao == null) {
                this._skippedFilesDao = new SkippedFilesDao_Impl(this);
            }
            skippedFilesDao = this._skippedFilesDao;
        }
        return skippedFilesDao;
    }
}
