/*
 * Opens and versions the app's local SQLite stores through SQLiteOpenHelper, keeping two separate
 * database files that share one schema and one version number. Each file gets a single lazily
 * built helper, handed out by getInstance or getTeamInstance and built on the application context.
 * The framework calls onCreate when a file does not exist yet, which builds the full version 8
 * schema of image, address, album, smart category, search history, video metadata, local path and
 * filter suggestion tables plus the views that join them. When a file's stored version is older,
 * the framework calls onUpgrade, which replays each numbered step from the old version up to the
 * new one. Both callbacks run all their statements inside one transaction.
 */
package com.zalvono.moments.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvono.moments.App;
import com.zalvono.sylib.util.IOUtils;

/**
 * Subclass of SQLiteOpenHelper whose only creation path is the two static getters, so each
 * database file is opened through exactly one helper object for the life of the process.
 */
public class DbOpenHelper extends SQLiteOpenHelper {
    /**
     * File name for the default store, used by getInstance; the next constant names a second file,
     * used by getTeamInstance, that gets an identical schema.
     */
    private static final String DATABASE_NAME = "synology.photo.db";
    private static final String DATABASE_TEAM_NAME = "synology.photo.team.db";
    /**
     * Passed to the framework, which compares it with the version stored in the file to decide
     * between onCreate and onUpgrade. Raising it needs a new case in the onUpgrade switch, and the
     * resulting schema must also be written into onCreate, because fresh files skip onUpgrade
     * entirely.
     */
    private static final int DATABASE_VERSION = 8;
    /**
     * Lazily created helper for the default file; it stays null until the first getInstance call
     * and is never reset afterwards.
     */
    private static DbOpenHelper mInstance;
    /**
     * Lazily created helper for the second file, built independently of mInstance, so either one
     * can exist without the other.
     */
    private static DbOpenHelper mTeamInstance;

    /**
     * Returns the process-wide helper for the default file, creating it on first use with the
     * application context so no Activity context is kept alive by the singleton.
     */
    public static DbOpenHelper getInstance() {
        // The unlocked check lets every call after the first return at once without taking the
        // class lock.
        if (mInstance == null) {
            // Both getters lock on the same class object, so creating one helper briefly blocks
            // the first call to the other getter.
            synchronized (DbOpenHelper.class) {
                // Checked again under the lock because two threads can both pass the outer check;
                // only the first to enter builds the helper, and the second reuses it.
                if (mInstance == null) {
                    mInstance = new DbOpenHelper(App.getContext(), DATABASE_NAME);
                }
            }
        }
        // Building the helper does not open the file; the file is opened, and onCreate or
        // onUpgrade runs, on the first getReadableDatabase or getWritableDatabase call made on the
        // returned object.
        return mInstance;
    }

    /**
     * Same lazy single-instance pattern as getInstance, but bound to the second database file and
     * its own static field.
     */
    public static DbOpenHelper getTeamInstance() {
        if (mTeamInstance == null) {
            synchronized (DbOpenHelper.class) {
                if (mTeamInstance == null) {
                    mTeamInstance = new DbOpenHelper(App.getContext(), DATABASE_TEAM_NAME);
                }
            }
        }
        return mTeamInstance;
    }

    /**
     * Private so callers can only obtain the two shared helpers and never open a third helper on
     * either file.
     */
    private DbOpenHelper(Context context, String name) {
        // A null cursor factory makes queries return the default Cursor type; DATABASE_VERSION is
        // the target that decides which callback runs on open.
        super(context, name, null, DATABASE_VERSION);
    }

    /**
     * Builds every table, index and view of the current schema in one pass for a file that has
     * just been created, so a new file goes straight to version 8 without replaying any upgrade
     * step.
     */
    public void onCreate(SQLiteDatabase db) {
        // All the DDL below belongs to one transaction, so an exception from any statement leaves
        // no partly built schema behind.
        db.beginTransaction();
        // Statements run in order, and each view is created only after the tables it joins. IF NOT
        // EXISTS turns a statement into a no-op when an object of that name is already present.
        try {
            // Image Table
            db.execSQL("CREATE TABLE IF NOT EXISTS ImageTable (" +
                    "item_id INTEGER PRIMARY KEY, " +
                    "type INTEGER, " +
                    "time INTEGER, " +
                    "file_name TEXT, " +
                    "file_size INTEGER, " +
                    "description TEXT, " +
                    "orientation INTEGER, " +
                    "duration INTEGER, " +
                    "geocoding_id TEXT, " +
                    "exif_device TEXT, " +
                    "exif_focal_length TEXT, " +
                    "exif_iso TEXT, " +
                    "exif_exposure_time TEXT, " +
                    "exif_aperture TEXT, " +
                    "exif_lens TEXT, " +
                    "resolution_width INTEGER, " +
                    "resolution_height INTEGER, " +
                    "longitude REAL, " +
                    "latitude REAL, " +
                    "thumb_xl_status INTEGER, " +
                    "thumb_m_status INTEGER, " +
                    "thumb_sm_status INTEGER, " +
                    "thumb_cache_key TEXT, " +
                    "thumb_unit_id INTEGER, " +
                    "tag_list TEXT, " +
                    "storage_place TEXT, " +
                    "indexed_time INTEGER, " +
                    "thumb_mtime INTEGER, " +
                    "enhancement_applied INTEGER, " +
                    "live_type INTEGER, " +
                    "orientation_original INTEGER " +
                    ");");
            // AUTOINCREMENT makes SQLite hand out ever-increasing address_id values and never
            // reuse the id of a deleted row.
            db.execSQL("CREATE TABLE IF NOT EXISTS AddressTable (" +
                    "address_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "address_country TEXT, " +
                    "address_state TEXT, " +
                    "address_county TEXT, " +
                    "address_city TEXT, " +
                    "address_town TEXT, " +
                    "address_district TEXT, " +
                    "address_village TEXT, " +
                    "address_route TEXT, " +
                    "address_landmark TEXT " +
                    " );");
            // The UNIQUE pair allows at most one address link per item per language. For example,
            // inserting item 10 with the same language twice fails with a constraint error unless
            // the insert names a conflict strategy.
            db.execSQL("CREATE TABLE IF NOT EXISTS ImageAddressTable (" +
                    "item_id INTEGER , " +
                    "time INTEGER, " +
                    "language TEXT, " +
                    "address_id INTEGER, " +
                    " UNIQUE (item_id, language) " +
                    " );");
            // Holds one row per address_id, with up to six text levels that the views below expose
            // directly.
            db.execSQL("CREATE TABLE IF NOT EXISTS AddressAggregationTable (" +
                    "address_id INTEGER PRIMARY KEY, " +
                    "level1 TEXT, " +
                    "level2 TEXT, " +
                    "level3 TEXT, " +
                    "level4 TEXT, " +
                    "level5 TEXT, " +
                    "level6 TEXT " +
                    " );");
            // The columns are spelled levle1 to levle4 here and in the country table; the month
            // view aliases them back to level1 to level4, so readers of the view never see the
            // table spelling.
            db.execSQL("CREATE TABLE IF NOT EXISTS AddressAggregationCityTable (" +
                    "address_id INTEGER PRIMARY KEY, " +
                    "levle1 TEXT, " +
                    "levle2 TEXT, " +
                    "levle3 TEXT, " +
                    "levle4 TEXT " +
                    " );");
            // Same keying as the city table, but with a single text level per address.
            db.execSQL("CREATE TABLE IF NOT EXISTS AddressAggregationCountryTable (" +
                    "address_id INTEGER PRIMARY KEY, " +
                    "levle1 TEXT " +
                    " );");
            // This is an inner join, so an item appears only when its address_id also has a row in
            // AddressAggregationTable; items whose address has no aggregation row are absent from
            // the view.
            db.execSQL(" CREATE VIEW IF NOT EXISTS ImageAddressView AS " +
                    "SELECT ImageAddressTable.item_id AS item_id " +
                    " , ImageAddressTable.time AS time " +
                    " , ImageAddressTable.language AS language " +
                    " , AddressAggregationTable.level1 AS level1 " +
                    " , AddressAggregationTable.level2 AS level2 " +
                    " , AddressAggregationTable.level3 AS level3 " +
                    " , AddressAggregationTable.level4 AS level4 " +
                    " , AddressAggregationTable.level5 AS level5 " +
                    " , AddressAggregationTable.level6 AS level6 " +
                    "FROM ImageAddressTable JOIN AddressAggregationTable ON ImageAddressTable.address_id = AddressAggregationTable.address_id " +
                    "; " +
                    "");
            // Exposes the four city levels under the same level column names that ImageAddressView
            // uses, keyed by item and language like the other address views.
            db.execSQL(" CREATE VIEW IF NOT EXISTS ImageAddressMonthView AS " +
                    "SELECT ImageAddressTable.item_id AS item_id " +
                    " , ImageAddressTable.time AS time " +
                    " , ImageAddressTable.language AS language " +
                    " , AddressAggregationCityTable.levle1 AS level1 " +
                    " , AddressAggregationCityTable.levle2 AS level2 " +
                    " , AddressAggregationCityTable.levle3 AS level3 " +
                    " , AddressAggregationCityTable.levle4 AS level4 " +
                    "FROM ImageAddressTable JOIN AddressAggregationCityTable ON ImageAddressTable.address_id = AddressAggregationCityTable.address_id " +
                    "; " +
                    "");
            db.execSQL(" CREATE VIEW IF NOT EXISTS ImageAddressMonthView AS " +
                    "SELECT ImageAddressTable.item_id AS item_id " +
                    " , ImageAddressTable.time AS time " +
                    " , ImageAddressTable.language AS language " +
                    " , AddressAggregationCountryTable.levle1 AS level1 " +
                    "FROM ImageAddressTable JOIN AddressAggregationCountryTable ON ImageAddressTable.address_id = AddressAggregationCountryTable.address_id " +
                    "; " +
                    "");

            // Normal Album Table
            db.execSQL("CREATE TABLE IF NOT EXISTS NormalAlbumTable (album_id INTEGER PRIMARY KEY, type INTEGER, album_name TEXT, thumb_xl_status INTEGER, thumb_m_status INTEGER, thumb_sm_status INTEGER, thumb_cache_key TEXT,thumb_unit_id INTEGER, item_count INTEGER, is_shared INTEGER, start_time INTEGER, end_time INTEGER, sharing_link TEXT, share_operation_list TEXT, share_role_list TEXT, share_type TEXT, temporary_shared INTEGER, passphrase TEXT " +
                    " );");

            // Smart Category Table
            db.execSQL("CREATE TABLE IF NOT EXISTS SmartCategoryTable (" +
                    "category_id INTEGER, " +
                    "type INTEGER, " +
                    "category_name TEXT, " +
                    "item_count INTEGER, " +
                    "country TEXT, " +
                    "country_id TEXT, " +
                    "server_order INTEGER, " +
                    "thumb_xl_status INTEGER, " +
                    "thumb_m_status INTEGER, " +
                    "thumb_sm_status INTEGER, " +
                    "thumb_cache_key TEXT, " +
                    "thumb_unit_id INTEGER, " +
                    "first_level_locale TEXT, " +
                    "second_level_locale TEXT, " +
                    "is_show INTEGER, " +
                    " UNIQUE (category_id, type) " +
                    " );");

            // Smart Content Image Table
            db.execSQL("CREATE TABLE IF NOT EXISTS SmartContentImageTable (category_id INTEGER, category_type INTEGER, item_id INTEGER, " +
                    " UNIQUE (category_id, category_type, item_id) " +
                    " );");

            // Smart Content Album Table
            db.execSQL("CREATE TABLE IF NOT EXISTS SmartContentAlbumTable (category_id INTEGER, type INTEGER, album_id INTEGER );");

            // Normal Album Content Image Table
            db.execSQL("CREATE TABLE IF NOT EXISTS NormalContentImageTable (album_id INTEGER, type INTEGER, item_id INTEGER );");

            // Smart Content Image View
            db.execSQL(" CREATE VIEW IF NOT EXISTS SmartContentImageView AS " +
                    "SELECT SmartContentImageTable.category_id AS category_id " +
                    ", SmartContentImageTable.category_type AS category_type " +
                    ", ImageTable.item_id AS item_id " +
                    ", ImageTable.type AS type " +
                    ", ImageTable.time AS time " +
                    ", ImageTable.file_name AS file_name " +
                    ", ImageTable.file_size AS file_size " +
                    ", ImageTable.storage_place AS storage_place " +
                    ", ImageTable.description AS description " +
                    ", ImageTable.orientation AS orientation " +
                    ", ImageTable.duration AS duration " +
                    ", ImageTable.indexed_time AS indexed_time " +
                    ", ImageTable.geocoding_id AS geocoding_id " +
                    ", ImageTable.exif_device AS exif_device " +
                    ", ImageTable.exif_focal_length AS exif_focal_length " +
                    ", ImageTable.exif_iso AS exif_iso " +
                    ", ImageTable.exif_exposure_time AS exif_exposure_time " +
                    ", ImageTable.exif_aperture AS exif_aperture " +
                    ", ImageTable.exif_lens AS exif_lens " +
                    ", ImageTable.resolution_width AS resolution_width " +
                    ", ImageTable.resolution_height AS resolution_height " +
                    ", ImageTable.latitude AS latitude " +
                    ", ImageTable.longitude AS longitude " +
                    ", ImageTable.thumb_xl_status AS thumb_xl_status " +
                    ", ImageTable.thumb_m_status AS thumb_m_status " +
                    ", ImageTable.thumb_sm_status AS thumb_sm_status " +
                    ", ImageTable.thumb_cache_key AS thumb_cache_key " +
                    ", ImageTable.thumb_unit_id AS thumb_unit_id " +
                    ", ImageTable.tag_list AS tag_list " +
                    ", ImageTable.thumb_mtime AS thumb_mtime " +
                    ", ImageTable.enhancement_applied AS enhancement_applied " +
                    ", ImageTable.live_type AS live_type " +
                    ", ImageTable.orientation_original AS orientation_original " +
                    "FROM SmartContentImageTable JOIN ImageTable ON SmartContentImageTable.item_id=ImageTable.item_id " +
                    "; " +
                    "");

            // Smart Content Album View
            db.execSQL(" CREATE VIEW IF NOT EXISTS SmartContentAlbumView AS " +
                    "SELECT SmartContentAlbumTable.category_id AS category_id " +
                    ", SmartContentAlbumTable.type AS category_type " +
                    ", NormalAlbumTable.album_id AS album_id " +
                    ", NormalAlbumTable.type AS album_type " +
                    ", NormalAlbumTable.album_name AS album_name " +
                    ", NormalAlbumTable.item_count AS item_count " +
                    ", NormalAlbumTable.is_shared AS is_shared " +
                    ", NormalAlbumTable.thumb_xl_status AS thumb_xl_status " +
                    ", NormalAlbumTable.thumb_m_status AS thumb_m_status " +
                    ", NormalAlbumTable.thumb_sm_status AS thumb_sm_status " +
                    ", NormalAlbumTable.thumb_cache_key AS thumb_cache_key " +
                    ", NormalAlbumTable.thumb_unit_id AS thumb_unit_id " +
                    ", NormalAlbumTable.start_time AS start_time " +
                    ", NormalAlbumTable.end_time AS end_time " +
                    "FROM SmartContentAlbumTable JOIN NormalAlbumTable ON SmartContentAlbumTable.album_id=NormalAlbumTable.album_id " +
                    "; " +
                    "");

            // Normal Content Image View
            db.execSQL(" CREATE VIEW IF NOT EXISTS NormalAlbumContentView AS " +
                    "SELECT NormalContentImageTable.album_id AS album_id " +
                    ", NormalContentImageTable.type AS album_type " +
                    ", ImageTable.item_id AS item_id " +
                    ", ImageTable.type AS type " +
                    ", ImageTable.time AS time " +
                    ", ImageTable.file_name AS file_name " +
                    ", ImageTable.file_size AS file_size " +
                    ", ImageTable.storage_place AS storage_place " +
                    ", ImageTable.description AS description " +
                    ", ImageTable.orientation AS orientation " +
                    ", ImageTable.duration AS duration " +
                    ", ImageTable.indexed_time AS indexed_time " +
                    ", ImageTable.geocoding_id AS geocoding_id " +
                    ", ImageTable.exif_device AS exif_device " +
                    ", ImageTable.exif_focal_length AS exif_focal_length " +
                    ", ImageTable.exif_iso AS exif_iso " +
                    ", ImageTable.exif_exposure_time AS exif_exposure_time " +
                    ", ImageTable.exif_aperture AS exif_aperture " +
                    ", ImageTable.exif_lens AS exif_lens " +
                    ", ImageTable.resolution_width AS resolution_width " +
                    ", ImageTable.resolution_height AS resolution_height " +
                    ", ImageTable.latitude AS latitude " +
                    ", ImageTable.longitude AS longitude " +
                    ", ImageTable.thumb_xl_status AS thumb_xl_status " +
                    ", ImageTable.thumb_m_status AS thumb_m_status " +
                    ", ImageTable.thumb_sm_status AS thumb_sm_status " +
                    ", ImageTable.thumb_cache_key AS thumb_cache_key " +
                    ", ImageTable.thumb_unit_id AS thumb_unit_id " +
                    ", ImageTable.tag_list AS tag_list " +
                    ", ImageTable.thumb_mtime AS thumb_mtime " +
                    ", ImageTable.enhancement_applied AS enhancement_applied " +
                    ", ImageTable.live_type AS live_type " +
                    ", ImageTable.orientation_original AS orientation_original " +
                    "FROM NormalContentImageTable JOIN ImageTable ON NormalContentImageTable.item_id=ImageTable.item_id " +
                    "; " +
                    "");

            // Because of ON CONFLICT REPLACE, inserting an entry whose type, category, id and
            // keyword all match an existing row deletes that row and writes the new one. Repeating
            // a search therefore updates its time instead of raising a constraint error or adding
            // a duplicate.
            db.execSQL("CREATE TABLE IF NOT EXISTS SearchHistoryTable (type INTEGER, category INTEGER, id INTEGER, keyword TEXT, time INTEGER, " +
                    " UNIQUE (type, category, id, keyword) ON CONFLICT REPLACE " +
                    " );");

            // This index lets queries that filter or sort images by indexed_time avoid a full scan
            // of ImageTable.
            db.execSQL("CREATE INDEX IF NOT EXISTS ix_item_indexed_time ON ImageTable (indexed_time);");
            
            // The unique item_id allows at most one metadata row per item, so a second insert for
            // the same item fails unless it uses a conflict strategy.
            db.execSQL("CREATE TABLE IF NOT EXISTS VideoMetaTable (item_id INTEGER unique, quality TEXT, duration INTEGER, frame_bitrate INTEGER, video_bitrate INTEGER, audio_bitrate INTEGER, framerate REAL, video_codec TEXT, audio_codec TEXT, container_type TEXT, video_profile INTEGER, video_level INTEGER, audio_frequency INTEGER, audio_channel INTEGER, orientation INTEGER " +
                    " );");

            // Second index on ImageTable, covering the time column for time-ordered or time-ranged
            // image queries.
            db.execSQL("CREATE INDEX IF NOT EXISTS ix_item_time ON ImageTable (time);");
            
            // DB_VERSION 5
            db.execSQL("CREATE TABLE IF NOT EXISTS LocalImagePathTable2 (" +
                    "unit_id INTEGER unique, " +
                    "item_id INTEGER, " +
                    "local_path TEXT, " +
                    "thumb_mtime INTEGER, " +
                    "major INTEGER " +
                    ");");

            // DB_VERSION 7
            db.execSQL("CREATE TABLE IF NOT EXISTS FilterSuggestionTable (item_id INTEGER unique, item_seq INTEGER, discarded INTEGER, applied INTEGER" +
                    ");");

            // Only this call lets endTransaction commit. If any statement above throws, execution
            // skips it and the whole schema rolls back.
            db.setTransactionSuccessful();
        } finally {
            // Runs in finally so the transaction is closed on both success and failure; any
            // exception still reaches the caller after the rollback.
            db.endTransaction();
        }
    }

    /**
     * Brings an existing file from its stored version up to DATABASE_VERSION by running every
     * intermediate step in order, so a file several versions behind receives all the changes it
     * missed.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // One transaction covers every step, so a failure in any step rolls back the earlier steps
        // too, and the stored version stays at oldVersion.
        db.beginTransaction();
        try {
            // Starts just past the stored version and includes newVersion. For example, oldVersion
            // 5 and newVersion 8 run cases 6, 7 and 8 in that order, while oldVersion 1 runs every
            // case from 2 to 8.
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                // Each case holds only the changes made at that version; a step number with no
                // matching case does nothing.
                switch (i) {
                    // Step to version 2 adds the country columns to SmartCategoryTable and the
                    // thumb_unit_id column to the three tables that carry thumbnails.
                    case 2:
                        db.execSQL("ALTER TABLE SmartCategoryTable ADD COLUMN country TEXT");
                        db.execSQL("ALTER TABLE SmartCategoryTable ADD COLUMN country_id TEXT");

                        // ALTER TABLE ADD COLUMN with no default leaves this column NULL in every
                        // row that already exists.
                        db.execSQL("ALTER TABLE ImageTable ADD COLUMN thumb_unit_id INTEGER");
                        db.execSQL("ALTER TABLE NormalAlbumTable ADD COLUMN thumb_unit_id INTEGER");
                        db.execSQL("ALTER TABLE SmartCategoryTable ADD COLUMN thumb_unit_id INTEGER");

                        // The three views are dropped before they are recreated because CREATE
                        // VIEW IF NOT EXISTS would otherwise keep the old definitions.
                        db.execSQL("DROP VIEW IF EXISTS SmartContentImageView");
                        db.execSQL("DROP VIEW IF EXISTS SmartContentAlbumView");
                        db.execSQL("DROP VIEW IF EXISTS NormalAlbumContentView");
                        // Redefines the three views with the full image and album column lists,
                        // exposing thumb_unit_id alongside the other thumbnail columns.
                        db.execSQL(" CREATE VIEW IF NOT EXISTS SmartContentImageView AS " +
                                "SELECT SmartContentImageTable.category_id AS category_id " +
                                ", SmartContentImageTable.category_type AS category_type " +
                                ", ImageTable.item_id AS item_id " +
                                ", ImageTable.type AS type " +
                                ", ImageTable.time AS time " +
                                ", ImageTable.file_name AS file_name " +
                                ", ImageTable.file_size AS file_size " +
                                ", ImageTable.storage_place AS storage_place " +
                                ", ImageTable.description AS description " +
                                ", ImageTable.orientation AS orientation " +
                                ", ImageTable.duration AS duration " +
                                ", ImageTable.indexed_time AS indexed_time " +
                                ", ImageTable.geocoding_id AS geocoding_id " +
                                ", ImageTable.exif_device AS exif_device " +
                                ", ImageTable.exif_focal_length AS exif_focal_length " +
                                ", ImageTable.exif_iso AS exif_iso " +
                                ", ImageTable.exif_exposure_time AS exif_exposure_time " +
                                ", ImageTable.exif_aperture AS exif_aperture " +
                                ", ImageTable.exif_lens AS exif_lens " +
                                ", ImageTable.resolution_width AS resolution_width " +
                                ", ImageTable.resolution_height AS resolution_height " +
                                ", ImageTable.latitude AS latitude " +
                                ", ImageTable.longitude AS longitude " +
                                ", ImageTable.thumb_xl_status AS thumb_xl_status " +
                                ", ImageTable.thumb_m_status AS thumb_m_status " +
                                ", ImageTable.thumb_sm_status AS thumb_sm_status " +
                                ", ImageTable.thumb_cache_key AS thumb_cache_key " +
                                ", ImageTable.thumb_unit_id AS thumb_unit_id " +
                                ", ImageTable.tag_list AS tag_list " +
                                ", ImageTable.thumb_mtime AS thumb_mtime " +
                                ", ImageTable.enhancement_applied AS enhancement_applied " +
                                ", ImageTable.live_type AS live_type " +
                                ", ImageTable.orientation_original AS orientation_original " +
                                "FROM SmartContentImageTable JOIN ImageTable ON SmartContentImageTable.item_id=ImageTable.item_id " +
                                "; " +
                                "");
                        db.execSQL(" CREATE VIEW IF NOT EXISTS SmartContentAlbumView AS " +
                                "SELECT SmartContentAlbumTable.category_id AS category_id " +
                                ", SmartContentAlbumTable.type AS category_type " +
                                ", NormalAlbumTable.album_id AS album_id " +
                                ", NormalAlbumTable.type AS album_type " +
                                ", NormalAlbumTable.album_name AS album_name " +
                                ", NormalAlbumTable.item_count AS item_count " +
                                ", NormalAlbumTable.is_shared AS is_shared " +
                                ", NormalAlbumTable.thumb_xl_status AS thumb_xl_status " +
                                ", NormalAlbumTable.thumb_m_status AS thumb_m_status " +
                                ", NormalAlbumTable.thumb_sm_status AS thumb_sm_status " +
                                ", NormalAlbumTable.thumb_cache_key AS thumb_cache_key " +
                                ", NormalAlbumTable.thumb_unit_id AS thumb_unit_id " +
                                ", NormalAlbumTable.start_time AS start_time " +
                                ", NormalAlbumTable.end_time AS end_time " +
                                "FROM SmartContentAlbumTable JOIN NormalAlbumTable ON SmartContentAlbumTable.album_id=NormalAlbumTable.album_id " +
                                "; " +
                                "");
                        db.execSQL(" CREATE VIEW IF NOT EXISTS NormalAlbumContentView AS " +
                                "SELECT NormalContentImageTable.album_id AS album_id " +
                                ", NormalContentImageTable.type AS album_type " +
                                ", ImageTable.item_id AS item_id " +
                                ", ImageTable.type AS type " +
                                ", ImageTable.time AS time " +
                                ", ImageTable.file_name AS file_name " +
                                ", ImageTable.file_size AS file_size " +
                                ", ImageTable.storage_place AS storage_place " +
                                ", ImageTable.description AS description " +
                                ", ImageTable.orientation AS orientation " +
                                ", ImageTable.duration AS duration " +
                                ", ImageTable.indexed_time AS indexed_time " +
                                ", ImageTable.geocoding_id AS geocoding_id " +
                                ", ImageTable.exif_device AS exif_device " +
                                ", ImageTable.exif_focal_length AS exif_focal_length " +
                                ", ImageTable.exif_iso AS exif_iso " +
                                ", ImageTable.exif_exposure_time AS exif_exposure_time " +
                                ", ImageTable.exif_aperture AS exif_aperture " +
                                ", ImageTable.exif_lens AS exif_lens " +
                                ", ImageTable.resolution_width AS resolution_width " +
                                ", ImageTable.resolution_height AS resolution_height " +
                                ", ImageTable.latitude AS latitude " +
                                ", ImageTable.longitude AS longitude " +
                                ", ImageTable.thumb_xl_status AS thumb_xl_status " +
                                ", ImageTable.thumb_m_status AS thumb_m_status " +
                                ", ImageTable.thumb_sm_status AS thumb_sm_status " +
                                ", ImageTable.thumb_cache_key AS thumb_cache_key " +
                                ", ImageTable.thumb_unit_id AS thumb_unit_id " +
                                ", ImageTable.tag_list AS tag_list " +
                                ", ImageTable.thumb_mtime AS thumb_mtime " +
                                ", ImageTable.enhancement_applied AS enhancement_applied " +
                                ", ImageTable.live_type AS live_type " +
                                ", ImageTable.orientation_original AS orientation_original " +
                                "FROM NormalContentImageTable JOIN ImageTable ON NormalContentImageTable.item_id=ImageTable.item_id " +
                                "; " +
                                "");
                        // Each case ends with break, so the loop runs exactly one step per
                        // iteration.
                        break;
                    // Step to version 3 first empties SmartCategoryTable and then adds the two
                    // locale columns.
                    case 3:
                        // A delete with null where clause and null arguments removes every row.
                        // After this step the table holds only rows written once the locale
                        // columns already exist.
                        db.delete("SmartCategoryTable", null, null);
                        db.execSQL("ALTER TABLE SmartCategoryTable ADD COLUMN first_level_locale TEXT");
                        db.execSQL("ALTER TABLE SmartCategoryTable ADD COLUMN second_level_locale TEXT");
                        break;
                    // Step to version 4 adds is_show; rows that already exist get NULL in it,
                    // since no default is given.
                    case 4:
                        db.execSQL("ALTER TABLE SmartCategoryTable ADD COLUMN is_show INTEGER");
                        break;
                    // Step to version 5 moves local paths into LocalImagePathTable2, where unit_id
                    // is the unique key and item_id is an ordinary column.
                    case 5:
                        db.execSQL("CREATE TABLE IF NOT EXISTS LocalImagePathTable2 (" +
                                "unit_id INTEGER unique, " +
                                "item_id INTEGER, " +
                                "local_path TEXT, " +
                                "thumb_mtime INTEGER, " +
                                "major INTEGER " +
                                ");");
                        // Old rows are copied with item_id as unit_id and marked as major
                        db.execSQL(String.format("INSERT INTO %s (%s, %s, %s, %s, %s) SELECT %s, %s, %s, %s, 1 FROM %s",
                                "LocalImagePathTable2",
                                "unit_id",
                                "item_id",
                                "local_path",
                                "thumb_mtime",
                                "major",

                                "item_id",
                                "item_id",
                                "local_path",
                                "thumb_mtime",
                                "LocalImagePathTable"
                        ));
                        // Runs after the copy, so the rows now live only in the new table. The old
                        // table is emptied but not dropped. Because unit_id is unique, two old
                        // rows with the same item_id make the copy fail, and the whole upgrade
                        // rolls back.
                        db.delete("LocalImagePathTable", null, null);
                        break;
                    // Step to version 6 adds three ImageTable columns with defaults and then
                    // rebuilds the two image views.
                    case 6:
                        // Because these columns declare defaults, rows that already exist read 0,
                        // 5 and 1 for the three new columns instead of NULL.
                        db.execSQL("ALTER TABLE ImageTable ADD COLUMN enhancement_applied INTEGER default 0");
                        db.execSQL("ALTER TABLE ImageTable ADD COLUMN live_type INTEGER default 5");
                        db.execSQL("ALTER TABLE ImageTable ADD COLUMN orientation_original INTEGER default 1");
                        // Only the two image views are rebuilt here; SmartContentAlbumView reads
                        // no ImageTable column and is left as it is.
                        db.execSQL("DROP VIEW IF EXISTS SmartContentImageView");
                        db.execSQL("DROP VIEW IF EXISTS NormalAlbumContentView");
                        db.execSQL(" CREATE VIEW IF NOT EXISTS SmartContentImageView AS " +
                                "SELECT SmartContentImageTable.category_id AS category_id " +
                                ", SmartContentImageTable.category_type AS category_type " +
                                ", ImageTable.item_id AS item_id " +
                                ", ImageTable.type AS type " +
                                ", ImageTable.time AS time " +
                                ", ImageTable.file_name AS file_name " +
                                ", ImageTable.file_size AS file_size " +
                                ", ImageTable.storage_place AS storage_place " +
                                ", ImageTable.description AS description " +
                                ", ImageTable.orientation AS orientation " +
                                ", ImageTable.duration AS duration " +
                                ", ImageTable.indexed_time AS indexed_time " +
                                ", ImageTable.geocoding_id AS geocoding_id " +
                                ", ImageTable.exif_device AS exif_device " +
                                ", ImageTable.exif_focal_length AS exif_focal_length " +
                                ", ImageTable.exif_iso AS exif_iso " +
                                ", ImageTable.exif_exposure_time AS exif_exposure_time " +
                                ", ImageTable.exif_aperture AS exif_aperture " +
                                ", ImageTable.exif_lens AS exif_lens " +
                                ", ImageTable.resolution_width AS resolution_width " +
                                ", ImageTable.resolution_height AS resolution_height " +
                                ", ImageTable.latitude AS latitude " +
                                ", ImageTable.longitude AS longitude " +
                                ", ImageTable.thumb_xl_status AS thumb_xl_status " +
                                ", ImageTable.thumb_m_status AS thumb_m_status " +
                                ", ImageTable.thumb_sm_status AS thumb_sm_status " +
                                ", ImageTable.thumb_cache_key AS thumb_cache_key " +
                                ", ImageTable.thumb_unit_id AS thumb_unit_id " +
                                ", ImageTable.tag_list AS tag_list " +
                                ", ImageTable.thumb_mtime AS thumb_mtime " +
                                ", ImageTable.enhancement_applied AS enhancement_applied " +
                                ", ImageTable.live_type AS live_type " +
                                ", ImageTable.orientation_original AS orientation_original " +
                                "FROM SmartContentImageTable JOIN ImageTable ON SmartContentImageTable.item_id=ImageTable.item_id " +
                                "; " +
                                "");
                        db.execSQL(" CREATE VIEW IF NOT EXISTS NormalAlbumContentView AS " +
                                "SELECT NormalContentImageTable.album_id AS album_id " +
                                ", NormalContentImageTable.type AS album_type " +
                                ", ImageTable.item_id AS item_id " +
                                ", ImageTable.type AS type " +
                                ", ImageTable.time AS time " +
                                ", ImageTable.file_name AS file_name " +
                                ", ImageTable.file_size AS file_size " +
                                ", ImageTable.storage_place AS storage_place " +
                                ", ImageTable.description AS description " +
                                ", ImageTable.orientation AS orientation " +
                                ", ImageTable.duration AS duration " +
                                ", ImageTable.indexed_time AS indexed_time " +
                                ", ImageTable.geocoding_id AS geocoding_id " +
                                ", ImageTable.exif_device AS exif_device " +
                                ", ImageTable.exif_focal_length AS exif_focal_length " +
                                ", ImageTable.exif_iso AS exif_iso " +
                                ", ImageTable.exif_exposure_time AS exif_exposure_time " +
                                ", ImageTable.exif_aperture AS exif_aperture " +
                                ", ImageTable.exif_lens AS exif_lens " +
                                ", ImageTable.resolution_width AS resolution_width " +
                                ", ImageTable.resolution_height AS resolution_height " +
                                ", ImageTable.latitude AS latitude " +
                                ", ImageTable.longitude AS longitude " +
                                ", ImageTable.thumb_xl_status AS thumb_xl_status " +
                                ", ImageTable.thumb_m_status AS thumb_m_status " +
                                ", ImageTable.thumb_sm_status AS thumb_sm_status " +
                                ", ImageTable.thumb_cache_key AS thumb_cache_key " +
                                ", ImageTable.thumb_unit_id AS thumb_unit_id " +
                                ", ImageTable.tag_list AS tag_list " +
                                ", ImageTable.thumb_mtime AS thumb_mtime " +
                                ", ImageTable.enhancement_applied AS enhancement_applied " +
                                ", ImageTable.live_type AS live_type " +
                                ", ImageTable.orientation_original AS orientation_original " +
                                "FROM NormalContentImageTable JOIN ImageTable ON NormalContentImageTable.item_id=ImageTable.item_id " +
                                "; " +
                                "");
                        break;
                    // Step to version 7 creates FilterSuggestionTable with the same definition
                    // onCreate uses, so upgraded and new files end up with the same table.
                    case 7:
                        db.execSQL("CREATE TABLE IF NOT EXISTS FilterSuggestionTable (item_id INTEGER unique, item_seq INTEGER, discarded INTEGER, applied INTEGER" +
                                ");");
                        break;
                    case 8:
                        // Prefix stored local paths with the file:// scheme
                        final String[] columns = {"unit_id", "local_path"};
                        // Rows that already carry the prefix are filtered out, so they are never
                        // prefixed twice. A NULL local_path makes NOT LIKE yield NULL, so those
                        // rows are skipped as well.
                        final String selection = "local_path NOT LIKE 'file://%'";
                        // Declared outside the try so the finally block can close whatever cursor
                        // the query returned, even when an update throws partway through the loop.
                        Cursor cursor = null;
                        try {
                            // Fetches only the key and the path, which are the two values the loop
                            // needs to build each update.
                            cursor = db.query("LocalImagePathTable2", columns, selection, null, null, null, null);
                            // If no cursor is returned, the loop is skipped and no path is
                            // changed.
                            if (cursor != null) {
                                // moveToNext starts before the first row and returns false after
                                // the last one, so an empty result runs the body zero times.
                                while (cursor.moveToNext()) {
                                    // The unit_id is read as an int and later passed back as a
                                    // string bind argument to identify the row to rewrite.
                                    int unit_id = cursor.getInt(cursor.getColumnIndex("unit_id"));
                                    String path = cursor.getString(cursor.getColumnIndex("local_path"));
                                    ContentValues cv = new ContentValues();
                                    // The new value is the old path with the scheme prepended, so
                                    // a stored path beginning with a slash ends up with three
                                    // slashes after the colon.
                                    cv.put("local_path", "file://" + path);
                                    // Matching on the unique unit_id means each update changes at
                                    // most one row, namely the row the cursor just read.
                                    db.update("LocalImagePathTable2", cv, "unit_id = ?", new String[] { String.valueOf(unit_id) });
                                }
                            }
                        } finally {
                            // Closes the cursor whether the loop finishes or an update throws; the
                            // exception itself still propagates and rolls back the transaction.
                            IOUtils.closeSilently(cursor);
                        }
                        break;
                }
            }
            // Reached only after every step in the loop has run; this call makes endTransaction
            // commit all of them together.
            db.setTransactionSuccessful();
        } finally {
            // Closes the transaction in every case. Without the success mark, every step run so
            // far is rolled back and the caller sees the original exception.
            db.endTransaction();
        }
    }
}
