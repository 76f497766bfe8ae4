/*
 * Defines the SQLite schema of the media database as string constants: each nested class holds a
 * table, view or index name, its column names and a CREATE statement built from them. No SQL runs
 * here, so some caller must execute these strings. Tables must exist before the indexes on them
 * are created, and before any view over them is queried. The views join link tables or
 * ImageAddressTable with ImageTable, NormalAlbumTable or one of the address aggregation tables.
 * They use AS to rename clashing columns such as type, so readers can look columns up by each
 * view's own constants. Every CREATE uses IF NOT EXISTS, so an edited statement does not reach a
 * database where that object already exists.
 */
package com.zalvono.moments.database;

/**
 * Has no fields of its own and no methods; every member is a nested class of String constants.
 * Each constant is a static final String set from literals or other such constants, which makes it
 * a compile-time constant that javac copies into every class that reads it. A changed value
 * therefore takes effect in those classes only after they are recompiled.
 */
public class Db {

    /**
     * Read-only view that shows, for each image address row, the item, its time and its language
     * next to the six address levels of the address it points to.
     */
    public static class ImageAddressView {

        public static final String VIEW_NAME = "ImageAddressView";

        /**
         * Output names of the view. The CREATE below places them after AS, so a cursor over this
         * view can look columns up by these constants rather than by the source tables' names.
         */
        public static final String COLUMN_ITEM_ID = "item_id";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_LEVEL_COUNT = "level_count";
        public static final String COLUMN_LANGUAGE = "language";
        public static final String COLUMN_LEVEL1 = "level1";
        public static final String COLUMN_LEVEL2 = "level2";
        public static final String COLUMN_LEVEL3 = "level3";
        public static final String COLUMN_LEVEL4 = "level4";
        public static final String COLUMN_LEVEL5 = "level5";
        public static final String COLUMN_LEVEL6 = "level6";

        /**
         * An inner JOIN on address_id. An ImageAddressTable row whose address_id is NULL or has no
         * AddressAggregationTable row is left out of the view. For example, an item stored with
         * address_id 5 appears only once a row with address_id 5 exists in the aggregation table.
         * ImageAddressTable allows one row per item and language, so an item with matching
         * addresses in two languages yields two view rows.
         */
        public static final String CREATE = " CREATE VIEW IF NOT EXISTS " + VIEW_NAME
                + " AS"
                + " SELECT"
                + " " + ImageAddressTable.TABLE_NAME + "." + ImageAddressTable.COLUMN_ITEM_ID + " AS " + COLUMN_ITEM_ID + " "
                + " , " + ImageAddressTable.TABLE_NAME + "." + ImageAddressTable.COLUMN_TIME + " AS " + COLUMN_TIME + " "
                + " , " + ImageAddressTable.TABLE_NAME + "." + ImageAddressTable.COLUMN_LANGUAGE + " AS " + COLUMN_LANGUAGE + " "

                + " , " + AddressAggregationTable.TABLE_NAME + "." + AddressAggregationTable.COLUMN_LEVEL1 + " AS " + COLUMN_LEVEL1 + " "
                + " , " + AddressAggregationTable.TABLE_NAME + "." + AddressAggregationTable.COLUMN_LEVEL2 + " AS " + COLUMN_LEVEL2 + " "
                + " , " + AddressAggregationTable.TABLE_NAME + "." + AddressAggregationTable.COLUMN_LEVEL3 + " AS " + COLUMN_LEVEL3 + " "
                + " , " + AddressAggregationTable.TABLE_NAME + "." + AddressAggregationTable.COLUMN_LEVEL4 + " AS " + COLUMN_LEVEL4 + " "
                + " , " + AddressAggregationTable.TABLE_NAME + "." + AddressAggregationTable.COLUMN_LEVEL5 + " AS " + COLUMN_LEVEL5 + " "
                + " , " + AddressAggregationTable.TABLE_NAME + "." + AddressAggregationTable.COLUMN_LEVEL6 + " AS " + COLUMN_LEVEL6
                + " FROM " + ImageAddressTable.TABLE_NAME
                + " JOIN " + AddressAggregationTable.TABLE_NAME
                + " ON " + ImageAddressTable.TABLE_NAME + "." + ImageAddressTable.COLUMN_ADDRESS_ID
                + " = " + AddressAggregationTable.TABLE_NAME + "." + AddressAggregationTable.COLUMN_ADDRESS_ID
                + " ; ";
    }

    /**
     * Same shape as ImageAddressView, but joined with AddressAggregationCityTable, so only four
     * address levels are exposed.
     */
    public static class ImageAddressMonthView {

        public static final String VIEW_NAME = "ImageAddressMonthView";

        /**
         * Only four level aliases are declared, matching the four level columns that
         * AddressAggregationCityTable has.
         */
        public static final String COLUMN_ITEM_ID = "item_id";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_LEVEL_COUNT = "level_count";
        public static final String COLUMN_LANGUAGE = "language";
        public static final String COLUMN_LEVEL1 = "level1";
        public static final String COLUMN_LEVEL2 = "level2";
        public static final String COLUMN_LEVEL3 = "level3";
        public static final String COLUMN_LEVEL4 = "level4";

        /**
         * The SELECT reads the city table through its constants, whose stored column names are
         * levle1 to levle4, and renames them with AS to level1 to level4. Readers of this view
         * therefore see the same names as in ImageAddressView. SQLite resolves these names when
         * the view is queried, so the constants and the physical table must stay in step, or that
         * query fails.
         */
        public static final String CREATE = " CREATE VIEW IF NOT EXISTS " + VIEW_NAME
                + " AS"
                + " SELECT"
                + " " + ImageAddressTable.TABLE_NAME + "." + ImageAddressTable.COLUMN_ITEM_ID + " AS " + COLUMN_ITEM_ID + " "
                + " , " + ImageAddressTable.TABLE_NAME + "." + ImageAddressTable.COLUMN_TIME + " AS " + COLUMN_TIME + " "
                + " , " + ImageAddressTable.TABLE_NAME + "." + ImageAddressTable.COLUMN_LANGUAGE + " AS " + COLUMN_LANGUAGE + " "

                + " , " + AddressAggregationCityTable.TABLE_NAME + "." + AddressAggregationCityTable.COLUMN_LEVEL1 + " AS " + COLUMN_LEVEL1 + " "
                + " , " + AddressAggregationCityTable.TABLE_NAME + "." + AddressAggregationCityTable.COLUMN_LEVEL2 + " AS " + COLUMN_LEVEL2 + " "
                + " , " + AddressAggregationCityTable.TABLE_NAME + "." + AddressAggregationCityTable.COLUMN_LEVEL3 + " AS " + COLUMN_LEVEL3 + " "
                + " , " + AddressAggregationCityTable.TABLE_NAME + "." + AddressAggregationCityTable.COLUMN_LEVEL4 + " AS " + COLUMN_LEVEL4
                + " FROM " + ImageAddressTable.TABLE_NAME
                + " JOIN " + AddressAggregationCityTable.TABLE_NAME
                + " ON " + ImageAddressTable.TABLE_NAME + "." + ImageAddressTable.COLUMN_ADDRESS_ID
                + " = " + AddressAggregationCityTable.TABLE_NAME + "." + AddressAggregationCityTable.COLUMN_ADDRESS_ID
                + " ; ";
    }

    /**
     * Joins ImageAddressTable with AddressAggregationCountryTable and exposes a single address
     * level.
     */
    public static class ImageAddressYearView {

        public static final String VIEW_NAME = "ImageAddressMonthView";

        public static final String COLUMN_ITEM_ID = "item_id";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_LEVEL_COUNT = "level_count";
        public static final String COLUMN_LANGUAGE = "language";
        public static final String COLUMN_LEVEL1 = "level1";
        /**
         * Selects the country table's single level column, stored as levle1, under the alias
         * level1. As in the other address views, the inner join drops images whose address_id has
         * no country row.
         */
        public static final String CREATE = " CREATE VIEW IF NOT EXISTS " + VIEW_NAME
                + " AS"
                + " SELECT"
                + " " + ImageAddressTable.TABLE_NAME + "." + ImageAddressTable.COLUMN_ITEM_ID + " AS " + COLUMN_ITEM_ID + " "
                + " , " + ImageAddressTable.TABLE_NAME + "." + ImageAddressTable.COLUMN_TIME + " AS " + COLUMN_TIME + " "
                + " , " + ImageAddressTable.TABLE_NAME + "." + ImageAddressTable.COLUMN_LANGUAGE + " AS " + COLUMN_LANGUAGE + " "

                + " , " + AddressAggregationCountryTable.TABLE_NAME + "." + AddressAggregationCountryTable.COLUMN_LEVEL1 + " AS " + COLUMN_LEVEL1
                + " FROM " + ImageAddressTable.TABLE_NAME
                + " JOIN " + AddressAggregationCountryTable.TABLE_NAME
                + " ON " + ImageAddressTable.TABLE_NAME + "." + ImageAddressTable.COLUMN_ADDRESS_ID
                + " = " + AddressAggregationCountryTable.TABLE_NAME + "." + AddressAggregationCountryTable.COLUMN_ADDRESS_ID
                + " ; ";
    }

    /**
     * Stores an address as nine nullable text parts, from country down to landmark, keyed by
     * address_id.
     */
    public static class AddressTable {

        public static final String TABLE_NAME = "AddressTable";

        /**
         * INTEGER PRIMARY KEY AUTOINCREMENT makes this the SQLite rowid and stops ids from being
         * reused. With rows 1, 2 and 3, deleting 3 and inserting again yields 4, where a plain
         * INTEGER PRIMARY KEY would hand out 3 again.
         */
        public static final String COLUMN_ADDRESS_ID = "address_id";
        public static final String COLUMN_ADDRESS_COUNTRY = "address_country";
        public static final String COLUMN_ADDRESS_STATE = "address_state";
        public static final String COLUMN_ADDRESS_COUNTY = "address_county";
        public static final String COLUMN_ADDRESS_CITY = "address_city";
        public static final String COLUMN_ADDRESS_TOWN = "address_town";
        public static final String COLUMN_ADDRESS_DISTRICT = "address_district";
        public static final String COLUMN_ADDRESS_VILLAGE = "address_village";
        public static final String COLUMN_ADDRESS_ROUTE = "address_route";
        public static final String COLUMN_ADDRESS_LANDMARK = "address_landmark";

        /**
         * No column besides address_id is NOT NULL or UNIQUE, so the same address text can be
         * stored under several ids and any part may be left NULL.
         */
        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ADDRESS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", " + COLUMN_ADDRESS_COUNTRY + " TEXT"
                + ", " + COLUMN_ADDRESS_STATE + " TEXT"
                + ", " + COLUMN_ADDRESS_COUNTY + " TEXT"
                + ", " + COLUMN_ADDRESS_CITY + " TEXT"
                + ", " + COLUMN_ADDRESS_TOWN + " TEXT"
                + ", " + COLUMN_ADDRESS_DISTRICT + " TEXT"
                + ", " + COLUMN_ADDRESS_VILLAGE + " TEXT"

                + ", " + COLUMN_ADDRESS_ROUTE + " TEXT"
                + ", " + COLUMN_ADDRESS_LANDMARK + " TEXT"
                + "  );";
    }

    /**
     * Maps an item to an address id for each language, along with the item's time; the address
     * views are built on this table.
     */
    public static class ImageAddressTable {

        public static final String TABLE_NAME = "ImageAddressTable";

        public static final String COLUMN_ITEM_ID = "item_id";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_LANGUAGE = "language";
        /**
         * The three address views join this column against the aggregation tables' address_id, not
         * against AddressTable.
         */
        public static final String COLUMN_ADDRESS_ID = "address_id";
        /**
         * The UNIQUE (item_id, language) pair lets one item hold one address row per language,
         * e.g. item 42 with en and again with de. A second plain insert of 42 with en fails under
         * SQLite's default ABORT rule unless the caller asks for REPLACE or IGNORE. SQLite treats
         * NULLs as distinct here, so rows with a NULL language never collide.
         */
        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ITEM_ID + " INTEGER "
                + ", " + COLUMN_TIME + " INTEGER"
                + ", " + COLUMN_LANGUAGE + " TEXT"
                + ", " + COLUMN_ADDRESS_ID + " INTEGER"
                + ", " + " UNIQUE" + " (" + COLUMN_ITEM_ID + ", " + COLUMN_LANGUAGE + ") "
                + " );";
    }

    /**
     * Table keyed by address id with six text levels; ImageAddressView reads all six.
     */
    public static class AddressAggregationTable {

        public static final String TABLE_NAME = "AddressAggregationTable";

        /**
         * INTEGER PRIMARY KEY without AUTOINCREMENT. A row shows up in ImageAddressView only when
         * its id equals an address_id used in ImageAddressTable. If NULL is inserted, SQLite
         * assigns the largest current rowid plus one.
         */
        public static final String COLUMN_ADDRESS_ID = "address_id";
        public static final String COLUMN_LEVEL1 = "level1";
        public static final String COLUMN_LEVEL2 = "level2";
        public static final String COLUMN_LEVEL3 = "level3";
        public static final String COLUMN_LEVEL4 = "level4";
        public static final String COLUMN_LEVEL5 = "level5";
        public static final String COLUMN_LEVEL6 = "level6";
        /**
         * address_id is the primary key, so inserting an existing id again fails under the default
         * conflict rule.
         */
        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ADDRESS_ID + " INTEGER PRIMARY KEY"
                + ", " + COLUMN_LEVEL1 + " TEXT"
                + ", " + COLUMN_LEVEL2 + " TEXT"
                + ", " + COLUMN_LEVEL3 + " TEXT"
                + ", " + COLUMN_LEVEL4 + " TEXT"
                + ", " + COLUMN_LEVEL5 + " TEXT"
                + ", " + COLUMN_LEVEL6 + " TEXT"
                + "  );";
    }

    /**
     * Same layout as AddressAggregationTable cut down to four levels; ImageAddressMonthView reads
     * it.
     */
    public static class AddressAggregationCityTable {

        public static final String TABLE_NAME = "AddressAggregationCityTable";

        public static final String COLUMN_ADDRESS_ID = "address_id";
        /**
         * These constants hold the physical column names, spelled levle1 to levle4, which differ
         * from AddressAggregationTable's level1 values. SQL written for this table must use these
         * constants, not the other table's names.
         */
        public static final String COLUMN_LEVEL1 = "levle1";
        public static final String COLUMN_LEVEL2 = "levle2";
        public static final String COLUMN_LEVEL3 = "levle3";
        public static final String COLUMN_LEVEL4 = "levle4";

        /**
         * An existing database keeps the columns it was first created with, because IF NOT EXISTS
         * skips this statement once the table exists.
         */
        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ADDRESS_ID + " INTEGER PRIMARY KEY"

                + ", " + COLUMN_LEVEL1 + " TEXT"
                + ", " + COLUMN_LEVEL2 + " TEXT"
                + ", " + COLUMN_LEVEL3 + " TEXT"
                + ", " + COLUMN_LEVEL4 + " TEXT"
                + "  );";
    }

    /**
     * One-level variant keyed by address_id; ImageAddressYearView reads it.
     */
    public static class AddressAggregationCountryTable {

        public static final String TABLE_NAME = "AddressAggregationCountryTable";

        public static final String COLUMN_ADDRESS_ID = "address_id";
        /**
         * The stored column name is levle1, the same value as the city table's first level
         * constant; the year view aliases it to level1.
         */
        public static final String COLUMN_LEVEL1 = "levle1";

        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ADDRESS_ID + " INTEGER PRIMARY KEY"
                + ", " + COLUMN_LEVEL1 + " TEXT"
                + "  );";
    }

    /**
     * Main per-item table: one row per item_id with type, time, file facts, EXIF and GPS values,
     * thumbnail state and storage details.
     */
    public static class ImageTable {

        public static final String TABLE_NAME = "ImageTable";

        public static final String COLUMN_THUMB_MTIME = "thumb_mtime";
        public static final String COLUMN_INDEXED_TIME = "indexed_time";
        public static final String COLUMN_STORAGE_PLACE = "storage_place";
        /**
         * Index names are stored in SQLite's schema. Renaming one here leaves the index under its
         * old name in existing databases, and IF NOT EXISTS then creates a second index under the
         * new name.
         */
        public static final String IX_ITEM_TIME = "ix_item_time";
        public static final String IX_ITEM_INDEXED_TIME = "ix_item_indexed_time";
        // each of these two builds the index that the other one's name suggests
        public static final String CREATE_INDEX_ON_TIME =
                "CREATE INDEX IF NOT EXISTS " + IX_ITEM_INDEXED_TIME + " ON " + TABLE_NAME + " (" + COLUMN_INDEXED_TIME + ");";
        /**
         * Refers to ImageTable.COLUMN_TIME, which is declared near the end of this class. The
         * qualified name makes the forward reference legal, and because the target is a constant,
         * the string gets the literal column name rather than null. Both index statements name
         * ImageTable, so they must run after ImageTable.CREATE, as SQLite rejects CREATE INDEX on
         * a missing table.
         */
        public static final String CREATE_INDEX_ON_INDEXED_TIME =
                "CREATE INDEX IF NOT EXISTS " + IX_ITEM_TIME + " ON " + TABLE_NAME + " (" + ImageTable.COLUMN_TIME + ");";
        public static final String COLUMN_ENHANCEMENT_APPLIED = "enhancement_applied";
        /**
         * These two constants are package-private, unlike most columns here, so only classes in
         * this package can name them through ImageTable. The two image content views declare their
         * own copies with the same values.
         */
        static final String COLUMN_LIVE_TYPE = "live_type";
        static final String COLUMN_ORIENTATION_ORIGINAL = "orientation_original";
        public static final String COLUMN_THUMB_UNIT_ID = "thumb_unit_id";
        /**
         * Most parts use ImageTable-qualified constants declared after this field. That forward
         * reference is legal, and since every part is a compile-time constant, the whole statement
         * is a single constant string that contains the real names. item_id is INTEGER PRIMARY
         * KEY, which makes it the unique rowid alias; no other column has a constraint. Columns
         * added to this string do not reach a database where ImageTable already exists, because IF
         * NOT EXISTS skips the whole statement.
         */
        public static final String CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + ImageTable.COLUMN_ITEM_ID + " INTEGER PRIMARY KEY"
                        + ", " + ImageTable.COLUMN_TYPE + " INTEGER"
                        + ", " + ImageTable.COLUMN_TIME + " INTEGER"
                        + ", " + ImageTable.COLUMN_FILE_NAME + " TEXT"
                        + ", " + ImageTable.COLUMN_FILE_SIZE + " INTEGER"
                        + ", " + ImageTable.COLUMN_DESCRIPTION + " TEXT"
                        + ", " + ImageTable.COLUMN_ORIENTATION + " INTEGER"
                        + ", " + ImageTable.COLUMN_DURATION + " INTEGER"

                        + ", " + ImageTable.COLUMN_GEOCODING_ID + " TEXT"
                        + ", " + ImageTable.COLUMN_EXIF_DEVICE + " TEXT"
                        + ", " + ImageTable.COLUMN_EXIF_FOCAL_LENGTH + " TEXT"
                        + ", " + ImageTable.COLUMN_EXIF_ISO + " TEXT"
                        + ", " + ImageTable.COLUMN_EXIF_EXPOSURE_TIME + " TEXT"
                        + ", " + ImageTable.COLUMN_EXIF_APERTURE + " TEXT"
                        + ", " + ImageTable.COLUMN_EXIF_LENS + " TEXT"
                        + ", " + ImageTable.COLUMN_RESOLUTION_WIDTH + " INTEGER"
                        + ", " + ImageTable.COLUMN_RESOLUTION_HEIGHT + " INTEGER"

                        + ", " + ImageTable.COLUMN_GPS_LONGITUDE + " REAL"
                        + ", " + ImageTable.COLUMN_GPS_LATITUDE + " REAL"

                        + ", " + ImageTable.COLUMN_THUMB_XL_STATUS + " INTEGER"
                        + ", " + ImageTable.COLUMN_THUMB_M_STATUS + " INTEGER"
                        + ", " + ImageTable.COLUMN_THUMB_SM_STATUS + " INTEGER"
                        + ", " + ImageTable.COLUMN_THUMB_CACHE_KEY + " TEXT"
                        + ", " + COLUMN_THUMB_UNIT_ID + " INTEGER"

                        + ", " + ImageTable.COLUMN_TAG_LIST + " TEXT"
                        + ", " + COLUMN_STORAGE_PLACE + " TEXT"
                        + ", " + COLUMN_INDEXED_TIME + " INTEGER"
                        + ", " + COLUMN_THUMB_MTIME + " INTEGER"

                        + ", " + COLUMN_ENHANCEMENT_APPLIED + " INTEGER"

                        + ", " + COLUMN_LIVE_TYPE + " INTEGER"
                        + ", " + COLUMN_ORIENTATION_ORIGINAL + " INTEGER"
                        + " );";
        /**
         * These are the names CREATE above uses; their position after it does not matter, because
         * constant values are fixed at compile time. The two image content views read source
         * columns through these constants but output them under their own literal copies. A value
         * renamed here therefore changes what those views read, not the names they expose.
         */
        public static final String COLUMN_GPS_LONGITUDE = "longitude";
        public static final String COLUMN_GPS_LATITUDE = "latitude";
        public static final String COLUMN_TAG_LIST = "tag_list";
        public static final String COLUMN_THUMB_CACHE_KEY = "thumb_cache_key";
        public static final String COLUMN_THUMB_XL_STATUS = "thumb_xl_status";
        public static final String COLUMN_THUMB_M_STATUS = "thumb_m_status";
        public static final String COLUMN_THUMB_SM_STATUS = "thumb_sm_status";
        public static final String COLUMN_RESOLUTION_HEIGHT = "resolution_height";
        public static final String COLUMN_RESOLUTION_WIDTH = "resolution_width";
        public static final String COLUMN_EXIF_LENS = "exif_lens";
        public static final String COLUMN_EXIF_APERTURE = "exif_aperture";
        public static final String COLUMN_EXIF_EXPOSURE_TIME = "exif_exposure_time";
        public static final String COLUMN_EXIF_ISO = "exif_iso";
        public static final String COLUMN_EXIF_FOCAL_LENGTH = "exif_focal_length";
        public static final String COLUMN_EXIF_DEVICE = "exif_device";
        public static final String COLUMN_GEOCODING_ID = "geocoding_id";
        public static final String COLUMN_DURATION = "duration";
        public static final String COLUMN_ORIENTATION = "orientation";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_FILE_SIZE = "file_size";
        public static final String COLUMN_FILE_NAME = "file_name";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_ITEM_ID = "item_id";
    }

    /**
     * Album rows with name, counts, time range, sharing fields and thumbnail state. Every constant
     * in this class is package-private, so it is visible only within this package.
     */
    public static class NormalAlbumTable {

        static final String TABLE_NAME = "NormalAlbumTable";

        static final String COLUMN_ALBUM_ID = "album_id";
        static final String COLUMN_TYPE = "type";
        static final String COLUMN_ALBUM_NAME = "album_name";
        static final String COLUMN_ITEM_COUNT = "item_count";
        static final String COLUMN_IS_SHARED = "is_shared";
        static final String COLUMN_TEMPORARY_SHARED = "temporary_shared";
        static final String COLUMN_THUMB_XL_STATUS = "thumb_xl_status";
        static final String COLUMN_THUMB_M_STATUS = "thumb_m_status";
        static final String COLUMN_THUMB_SM_STATUS = "thumb_sm_status";
        static final String COLUMN_THUMB_CACHE_KEY = "thumb_cache_key";
        static final String COLUMN_THUMB_UNIT_ID = "thumb_unit_id";
        static final String COLUMN_START_TIME = "start_time";
        static final String COLUMN_END_TIME = "end_time";

        static final String COLUMN_SHARING_LINK = "sharing_link";
        static final String COLUMN_SHARE_ROLE_LIST = "share_role_list";
        static final String COLUMN_SHARE_OPERATION_LIST = "share_operation_list";
        static final String COLUMN_SHARE_TYPE = "share_type";
        static final String COLUMN_PASSPHRASE = "passphrase";

        /**
         * album_id is the rowid alias, so a second insert with the same id fails under the default
         * rule. The column order here differs from the order of the constants above, which matters
         * only to code that reads columns by position.
         */
        static final String CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + COLUMN_ALBUM_ID + " INTEGER PRIMARY KEY"
                        + ", " + COLUMN_TYPE + " INTEGER"
                        + ", " + COLUMN_ALBUM_NAME + " TEXT"
                        + ", " + COLUMN_THUMB_XL_STATUS + " INTEGER"
                        + ", " + COLUMN_THUMB_M_STATUS + " INTEGER"
                        + ", " + COLUMN_THUMB_SM_STATUS + " INTEGER"
                        + ", " + COLUMN_THUMB_CACHE_KEY + " TEXT"
                        + "," + COLUMN_THUMB_UNIT_ID + " INTEGER"
                        + ", " + COLUMN_ITEM_COUNT + " INTEGER"
                        + ", " + COLUMN_IS_SHARED + " INTEGER"
                        + ", " + COLUMN_START_TIME + " INTEGER"
                        + ", " + COLUMN_END_TIME + " INTEGER"
                        + ", " + COLUMN_SHARING_LINK + " TEXT"
                        + ", " + COLUMN_SHARE_OPERATION_LIST + " TEXT"
                        + ", " + COLUMN_SHARE_ROLE_LIST + " TEXT"
                        + ", " + COLUMN_SHARE_TYPE + " TEXT"
                        + ", " + COLUMN_TEMPORARY_SHARED + " INTEGER"
                        + ", " + COLUMN_PASSPHRASE + " TEXT"
                        + "  );";
    }

    /**
     * Categories identified by the pair of category_id and type, with counts, country, server
     * order, locale labels and a show flag.
     */
    public static class SmartCategoryTable {

        static final String TABLE_NAME = "SmartCategoryTable";

        static final String COLUMN_CATEGORY_ID = "category_id";
        static final String COLUMN_TYPE = "type";
        static final String COLUMN_NAME = "category_name";
        static final String COLUMN_ITEM_COUNT = "item_count";
        static final String COLUMN_COUNTRY = "country";
        static final String COLUMN_COUNTRY_ID = "country_id";
        static final String COLUMN_SERVER_ORDER = "server_order";
        static final String COLUMN_THUMB_XL_STATUS = "thumb_xl_status";
        static final String COLUMN_THUMB_M_STATUS = "thumb_m_status";
        static final String COLUMN_THUMB_SM_STATUS = "thumb_sm_status";
        static final String COLUMN_THUMB_CACHE_KEY = "thumb_cache_key";
        static final String COLUMN_THUMB_UNIT_ID = "thumb_unit_id";
        static final String COLUMN_FIRST_LEVEL_LOCALE = "first_level_locale";
        static final String COLUMN_SECOND_LEVEL_LOCALE = "second_level_locale";
        static final String COLUMN_IS_SHOW = "is_show";

        /**
         * The table has no primary key. The UNIQUE (category_id, type) pair lets category 7 exist
         * under type 1 and type 2 at once, while a second plain insert of (7, 1) fails. Rows with
         * a NULL in either column never collide.
         */
        static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_CATEGORY_ID + " INTEGER"
                + ", " + COLUMN_TYPE + " INTEGER"
                + ", " + COLUMN_NAME + " TEXT"
                + ", " + COLUMN_ITEM_COUNT + " INTEGER"
                + ", " + COLUMN_COUNTRY + " TEXT"
                + ", " + COLUMN_COUNTRY_ID + " TEXT"
                + ", " + COLUMN_SERVER_ORDER + " INTEGER"
                + ", " + COLUMN_THUMB_XL_STATUS + " INTEGER"
                + ", " + COLUMN_THUMB_M_STATUS + " INTEGER"
                + ", " + COLUMN_THUMB_SM_STATUS + " INTEGER"
                + ", " + COLUMN_THUMB_CACHE_KEY + " TEXT"
                + ", " + COLUMN_THUMB_UNIT_ID + " INTEGER"
                + ", " + COLUMN_FIRST_LEVEL_LOCALE + " TEXT"
                + ", " + COLUMN_SECOND_LEVEL_LOCALE + " TEXT"
                + ", " + COLUMN_IS_SHOW + " INTEGER"

                + ", " + " UNIQUE"
                + " (" + COLUMN_CATEGORY_ID + ", " + COLUMN_TYPE + ") "
                + " );";
    }

    /**
     * Link table that puts an item into a category, identified by both category id and category
     * type.
     */
    public static class SmartContentImageTable {

        static final String TABLE_NAME = "SmartContentImageTable";

        static final String COLUMN_CATEGORY_ID = "category_id";
        static final String COLUMN_CATEGORY_TYPE = "category_type";
        static final String COLUMN_ITEM_ID = "item_id";

        /**
         * The whole triple is UNIQUE, so with non-null values an item is linked to a given
         * category at most once, though it may belong to any number of categories. A repeated
         * plain insert fails under the default rule.
         */
        static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_CATEGORY_ID + " INTEGER"
                + ", " + COLUMN_CATEGORY_TYPE + " INTEGER"
                + ", " + COLUMN_ITEM_ID + " INTEGER"

                + ", " + " UNIQUE"
                + " (" + COLUMN_CATEGORY_ID + ", " + COLUMN_CATEGORY_TYPE + ", " + COLUMN_ITEM_ID + ") "
                + " );";
    }

    /**
     * Link table that puts an album into a category. Its type column holds the category type,
     * which SmartContentAlbumView renames to category_type.
     */
    public static class SmartContentAlbumTable {

        static final String TABLE_NAME = "SmartContentAlbumTable";

        static final String COLUMN_CATEGORY_ID = "category_id";
        static final String COLUMN_TYPE = "type";
        static final String COLUMN_ALBUM_ID = "album_id";

        /**
         * There is no UNIQUE clause, so repeated (category_id, type, album_id) rows are all
         * stored, and the album then appears once per copy in SmartContentAlbumView.
         */
        static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_CATEGORY_ID + " INTEGER"
                + ", " + COLUMN_TYPE + " INTEGER"
                + ", " + COLUMN_ALBUM_ID + " INTEGER"
                + " );";
    }

    /**
     * Link table that puts an item into a normal album. NormalAlbumContentView exposes its type
     * column as album_type.
     */
    public static class NormalContentImageTable {

        static final String TABLE_NAME = "NormalContentImageTable";

        static final String COLUMN_ALBUM_ID = "album_id";
        static final String COLUMN_TYPE = "type";
        static final String COLUMN_ITEM_ID = "item_id";

        /**
         * There is no UNIQUE clause, so a repeated (album_id, type, item_id) row is stored again
         * and the item then appears once per copy in NormalAlbumContentView.
         */
        static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ALBUM_ID + " INTEGER"
                + ", " + COLUMN_TYPE + " INTEGER"
                + ", " + COLUMN_ITEM_ID + " INTEGER"
                + " );";
    }

    /**
     * Read-only join that lists, for each album link, the linked item's ImageTable columns, so
     * album contents come back in one query together with the image data.
     */
    public static class NormalAlbumContentView {

        public static final String VIEW_NAME = "NormalAlbumContentView";

        /**
         * album_id and album_type come from NormalContentImageTable. The link's type is renamed
         * album_type because ImageTable also has a type column, which keeps the name type in this
         * view.
         */
        static final String COLUMN_ALBUM_ID = "album_id";
        static final String COLUMN_ALBUM_TYPE = "album_type";
        public static final String COLUMN_TYPE = "type";// item type
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_FILE_NAME = "file_name";
        public static final String COLUMN_FILE_SIZE = "file_size";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_ORIENTATION = "orientation";
        public static final String COLUMN_DURATION = "duration";
        public static final String COLUMN_ITEM_ID = "item_id";

        public static final String COLUMN_GEOCODING_ID = "geocoding_id";
        public static final String COLUMN_EXIF_DEVICE = "exif_device";
        public static final String COLUMN_EXIF_FOCAL_LENGTH = "exif_focal_length";
        public static final String COLUMN_EXIF_ISO = "exif_iso";
        public static final String COLUMN_EXIF_EXPOSURE_TIME = "exif_exposure_time";
        public static final String COLUMN_EXIF_APERTURE = "exif_aperture";
        public static final String COLUMN_EXIF_LENS = "exif_lens";
        public static final String COLUMN_RESOLUTION_WIDTH = "resolution_width";
        public static final String COLUMN_RESOLUTION_HEIGHT = "resolution_height";

        public static final String COLUMN_GPS_LONGITUDE = "longitude";
        public static final String COLUMN_GPS_LATITUDE = "latitude";

        public static final String COLUMN_THUMB_XL_STATUS = "thumb_xl_status";
        public static final String COLUMN_THUMB_M_STATUS = "thumb_m_status";
        public static final String COLUMN_THUMB_SM_STATUS = "thumb_sm_status";
        public static final String COLUMN_THUMB_CACHE_KEY = "thumb_cache_key";
        static final String COLUMN_THUMB_UNIT_ID = "thumb_unit_id";
        public static final String COLUMN_TAG_LIST = "tag_list";
        public static final String COLUMN_STORAGE_PLACE = "storage_place";

        // from ImageTable
        public static final String COLUMN_THUMB_MTIME = "thumb_mtime";
        public static final String COLUMN_INDEXED_TIME = "indexed_time";

        static final String COLUMN_ENHANCEMENT_APPLIED = "enhancement_applied";

        static final String COLUMN_LIVE_TYPE = "live_type";
        static final String COLUMN_ORIENTATION_ORIGINAL = "orientation_original";

        /**
         * Inner join on item_id: link rows whose item has no ImageTable row are dropped, and an
         * item linked to three albums yields three rows, one for each album_id. Because of IF NOT
         * EXISTS, an existing view keeps its old column list until it is dropped and created
         * again.
         */
        public static final String CREATE = " CREATE VIEW IF NOT EXISTS " + VIEW_NAME + " AS SELECT " +
                NormalContentImageTable.TABLE_NAME + "." + NormalContentImageTable.COLUMN_ALBUM_ID +
                " AS " + COLUMN_ALBUM_ID + " , " +
                NormalContentImageTable.TABLE_NAME + "." + NormalContentImageTable.COLUMN_TYPE +
                " AS " + COLUMN_ALBUM_TYPE + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_ITEM_ID +
                " AS " + COLUMN_ITEM_ID + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_TYPE +
                " AS " + COLUMN_TYPE + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_TIME +
                " AS " + COLUMN_TIME + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_FILE_NAME +
                " AS " + COLUMN_FILE_NAME + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_FILE_SIZE +
                " AS " + COLUMN_FILE_SIZE + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_STORAGE_PLACE +
                " AS " + COLUMN_STORAGE_PLACE + " , " +

                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_DESCRIPTION +
                " AS " + COLUMN_DESCRIPTION + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_ORIENTATION +
                " AS " + COLUMN_ORIENTATION + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_DURATION +
                " AS " + COLUMN_DURATION + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_INDEXED_TIME +
                " AS " + COLUMN_INDEXED_TIME + " , " +

                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_GEOCODING_ID +
                " AS " + COLUMN_GEOCODING_ID + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_EXIF_DEVICE +
                " AS " + COLUMN_EXIF_DEVICE + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_EXIF_FOCAL_LENGTH +
                " AS " + COLUMN_EXIF_FOCAL_LENGTH + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_EXIF_ISO +
                " AS " + COLUMN_EXIF_ISO + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_EXIF_EXPOSURE_TIME +
                " AS " + COLUMN_EXIF_EXPOSURE_TIME + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_EXIF_APERTURE +
                " AS " + COLUMN_EXIF_APERTURE + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_EXIF_LENS +
                " AS " + COLUMN_EXIF_LENS + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_RESOLUTION_WIDTH +
                " AS " + COLUMN_RESOLUTION_WIDTH + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_RESOLUTION_HEIGHT +
                " AS " + COLUMN_RESOLUTION_HEIGHT + " , " +

                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_GPS_LATITUDE +
                " AS " + COLUMN_GPS_LATITUDE + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_GPS_LONGITUDE +
                " AS " + COLUMN_GPS_LONGITUDE + " , " +

                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_THUMB_XL_STATUS +
                " AS " + COLUMN_THUMB_XL_STATUS + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_THUMB_M_STATUS +
                " AS " + COLUMN_THUMB_M_STATUS + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_THUMB_SM_STATUS +
                " AS " + COLUMN_THUMB_SM_STATUS + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_THUMB_CACHE_KEY +
                " AS " + COLUMN_THUMB_CACHE_KEY + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_THUMB_UNIT_ID +
                " AS " + COLUMN_THUMB_UNIT_ID + " , " +

                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_TAG_LIST +
                " AS " + COLUMN_TAG_LIST + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_THUMB_MTIME +
                " AS " + COLUMN_THUMB_MTIME + " , " +

                // enhancement
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_ENHANCEMENT_APPLIED +
                " AS " + COLUMN_ENHANCEMENT_APPLIED + " , " +

                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_LIVE_TYPE +
                " AS " + COLUMN_LIVE_TYPE + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_ORIENTATION_ORIGINAL +
                " AS " + COLUMN_ORIENTATION_ORIGINAL +

                " FROM " + NormalContentImageTable.TABLE_NAME +
                " JOIN " + ImageTable.TABLE_NAME +
                " ON " + NormalContentImageTable.TABLE_NAME + "." + NormalContentImageTable.COLUMN_ITEM_ID +
                "=" + ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_ITEM_ID +
                " ; ";
    }

    /**
     * Per-item video metadata: quality, duration, bitrates, frame rate, codecs, container,
     * profile, level, audio frequency, audio channel and orientation.
     */
    public static class VideoMetaTable {

        static final String TABLE_NAME = "VideoMetaTable";

        static final String COLUMN_ITEM_ID = "item_id";
        static final String COLUMN_QUALITY = "quality";
        static final String COLUMN_DURATION = "duration";
        static final String COLUMN_FRAME_BITRATE = "frame_bitrate";
        static final String COLUMN_VIDEO_BITRATE = "video_bitrate";
        static final String COLUMN_AUDIO_BITRATE = "audio_bitrate";
        static final String COLUMN_FRAMERATE = "framerate";

        static final String COLUMN_VIDEO_CODEC = "video_codec";
        static final String COLUMN_AUDIO_CODEC = "audio_codec";
        static final String COLUMN_CONTAINER_TYPE = "container_type";

        static final String COLUMN_VIDEO_PROFILE = "video_profile";
        static final String COLUMN_VIDEO_LEVEL = "video_level";
        static final String COLUMN_AUDIO_FREQUENCY = "audio_frequency";
        static final String COLUMN_AUDIO_CHANNEL = "audio_channel";
        static final String COLUMN_ORIENTATION = "orientation";

        /**
         * item_id is UNIQUE rather than a primary key, so there is at most one row per non-null
         * item id and a repeated plain insert fails. The table still has its own hidden rowid.
         */
        static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ITEM_ID + " INTEGER unique" // item id
                + ", " + COLUMN_QUALITY + " TEXT"
                + ", " + COLUMN_DURATION + " INTEGER"
                + ", " + COLUMN_FRAME_BITRATE + " INTEGER"
                + ", " + COLUMN_VIDEO_BITRATE + " INTEGER"
                + ", " + COLUMN_AUDIO_BITRATE + " INTEGER"
                + ", " + COLUMN_FRAMERATE + " REAL"

                + ", " + COLUMN_VIDEO_CODEC + " TEXT"
                + ", " + COLUMN_AUDIO_CODEC + " TEXT"
                + ", " + COLUMN_CONTAINER_TYPE + " TEXT"

                + ", " + COLUMN_VIDEO_PROFILE + " INTEGER"
                + ", " + COLUMN_VIDEO_LEVEL + " INTEGER"
                + ", " + COLUMN_AUDIO_FREQUENCY + " INTEGER"
                + ", " + COLUMN_AUDIO_CHANNEL + " INTEGER"
                + ", " + COLUMN_ORIENTATION + " INTEGER"
                + "  );";
    }

    /**
     * Search history rows identified by type, category, id and keyword, each with a time.
     */
    public static class SearchHistoryTable {

        static final String TABLE_NAME = "SearchHistoryTable";

        static final String COLUMN_TYPE = "type";
        static final String COLUMN_CATEGORY = "category";
        static final String COLUMN_ID = "id";
        static final String COLUMN_KEYWORD = "keyword";
        static final String COLUMN_TIME = "time";

        /**
         * ON CONFLICT REPLACE on the four-column key turns a repeated search into an update.
         * Inserting (1, 2, 0, beach) at time 200 when that key already exists with time 100
         * deletes the old row and leaves a single row with time 200. A NULL in any key column
         * never conflicts, so such rows accumulate.
         */
        static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_TYPE + " INTEGER"
                + ", " + COLUMN_CATEGORY + " INTEGER"
                + ", " + COLUMN_ID + " INTEGER"
                + ", " + COLUMN_KEYWORD + " TEXT"
                + ", " + COLUMN_TIME + " INTEGER"
                + ", " + " UNIQUE"
                + " (" + COLUMN_TYPE + ", " + COLUMN_CATEGORY + ", " + COLUMN_ID + ", " + COLUMN_KEYWORD + ") ON CONFLICT REPLACE "
                + " );";
    }

    @Deprecated
    public static class LocalImagePathTable {

        static final String TABLE_NAME = "LocalImagePathTable";

        static final String COLUMN_ITEM_ID = "item_id";
        static final String COLUMN_THUMB_MTIME = "thumb_mtime";
        static final String COLUMN_LOCAL_PATH = "local_path";

        static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ITEM_ID + " INTEGER unique"
                + ", " + COLUMN_LOCAL_PATH + " TEXT"
                + ", " + COLUMN_THUMB_MTIME + " INTEGER"
                + " );";
    }

    /**
     * Local path table keyed by unit_id rather than item_id. item_id carries no constraint, so one
     * item may have several rows, one per unit, each with its own path, thumbnail mtime and major
     * value.
     */
    public static class LocalImagePathTable2 {

        static final String TABLE_NAME = "LocalImagePathTable2";

        static final String COLUMN_UNIT_ID = "unit_id";
        static final String COLUMN_ITEM_ID = "item_id";
        static final String COLUMN_LOCAL_PATH = "local_path";
        static final String COLUMN_THUMB_MTIME = "thumb_mtime";
        static final String COLUMN_MAJOR = "major";

        static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_UNIT_ID + " INTEGER unique" // unique constraint
                + ", " + COLUMN_ITEM_ID + " INTEGER" // item id
                + ", " + COLUMN_LOCAL_PATH + " TEXT"
                + ", " + COLUMN_THUMB_MTIME + " INTEGER"
                + ", " + COLUMN_MAJOR + " INTEGER"
                + " );";
    }

    /**
     * Join of category-to-album links with NormalAlbumTable that gives, for each category link,
     * the album's name, item count, sharing flag, thumbnail state and time range.
     */
    public static class SmartContentAlbumView {

        public static final String VIEW_NAME = "SmartContentAlbumView";

        static final String COLUMN_CATEGORY_ID = "category_id";
        static final String COLUMN_CATEGORY_TYPE = "category_type";
        static final String COLUMN_ALBUM_ID = "album_id";
        static final String COLUMN_ALBUM_TYPE = "album_type";
        static final String COLUMN_ALBUM_NAME = "album_name";
        static final String COLUMN_ITEM_COUNT = "item_count";
        static final String COLUMN_IS_SHARED = "is_shared";
        public static final String COLUMN_THUMB_XL_STATUS = "thumb_xl_status";
        public static final String COLUMN_THUMB_M_STATUS = "thumb_m_status";
        public static final String COLUMN_THUMB_SM_STATUS = "thumb_sm_status";
        static final String COLUMN_THUMB_CACHE_KEY = "thumb_cache_key";
        static final String COLUMN_THUMB_UNIT_ID = "thumb_unit_id";
        static final String COLUMN_START_TIME = "start_time";
        static final String COLUMN_END_TIME = "end_time";

        /**
         * The link's type becomes category_type and the album's type becomes album_type, because
         * both source tables call the column type. The inner join on album_id drops links to
         * albums that have no NormalAlbumTable row. Several NormalAlbumTable columns, such as
         * temporary_shared, sharing_link and passphrase, are not selected, so they cannot be read
         * through this view.
         */
        public static final String CREATE = " CREATE VIEW IF NOT EXISTS " + VIEW_NAME + " AS SELECT " +
                SmartContentAlbumTable.TABLE_NAME + "." + SmartContentAlbumTable.COLUMN_CATEGORY_ID +
                " AS " + COLUMN_CATEGORY_ID + " , " +

                SmartContentAlbumTable.TABLE_NAME + "." + SmartContentAlbumTable.COLUMN_TYPE +
                " AS " + COLUMN_CATEGORY_TYPE + " , " +

                NormalAlbumTable.TABLE_NAME + "." + NormalAlbumTable.COLUMN_ALBUM_ID +
                " AS " + COLUMN_ALBUM_ID + " , " +

                NormalAlbumTable.TABLE_NAME + "." + NormalAlbumTable.COLUMN_TYPE +
                " AS " + COLUMN_ALBUM_TYPE + " , " +

                NormalAlbumTable.TABLE_NAME + "." + NormalAlbumTable.COLUMN_ALBUM_NAME +
                " AS " + COLUMN_ALBUM_NAME + " , " +

                NormalAlbumTable.TABLE_NAME + "." + NormalAlbumTable.COLUMN_ITEM_COUNT +
                " AS " + COLUMN_ITEM_COUNT + " , " +
                NormalAlbumTable.TABLE_NAME + "." + NormalAlbumTable.COLUMN_IS_SHARED +
                " AS " + COLUMN_IS_SHARED + " , " +

                NormalAlbumTable.TABLE_NAME + "." + NormalAlbumTable.COLUMN_THUMB_XL_STATUS +
                " AS " + COLUMN_THUMB_XL_STATUS + " , " +
                NormalAlbumTable.TABLE_NAME + "." + NormalAlbumTable.COLUMN_THUMB_M_STATUS +
                " AS " + COLUMN_THUMB_M_STATUS + " , " +
                NormalAlbumTable.TABLE_NAME + "." + NormalAlbumTable.COLUMN_THUMB_SM_STATUS +
                " AS " + COLUMN_THUMB_SM_STATUS + " , " +
                NormalAlbumTable.TABLE_NAME + "." + NormalAlbumTable.COLUMN_THUMB_CACHE_KEY +
                " AS " + COLUMN_THUMB_CACHE_KEY + " , " +
                NormalAlbumTable.TABLE_NAME + "." + NormalAlbumTable.COLUMN_THUMB_UNIT_ID +
                " AS " + COLUMN_THUMB_UNIT_ID + " , " +

                NormalAlbumTable.TABLE_NAME + "." + NormalAlbumTable.COLUMN_START_TIME +
                " AS " + COLUMN_START_TIME + " , " +
                NormalAlbumTable.TABLE_NAME + "." + NormalAlbumTable.COLUMN_END_TIME +
                " AS " + COLUMN_END_TIME +

                " FROM " + SmartContentAlbumTable.TABLE_NAME +
                " JOIN " + NormalAlbumTable.TABLE_NAME +
                " ON " + SmartContentAlbumTable.TABLE_NAME + "." + SmartContentAlbumTable.COLUMN_ALBUM_ID +
                "=" + NormalAlbumTable.TABLE_NAME + "." + NormalAlbumTable.COLUMN_ALBUM_ID +
                " ; ";
    }

    /**
     * Same image column set as NormalAlbumContentView, but built from SmartContentImageTable, so
     * each row carries a category id and type instead of an album.
     */
    public static class SmartContentImageView {

        public static final String VIEW_NAME = "SmartContentImageView";

        static final String COLUMN_CATEGORY_ID = "category_id";
        static final String COLUMN_CATEGORY_TYPE = "category_type";
        public static final String COLUMN_TYPE = "type";// item type
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_FILE_NAME = "file_name";
        public static final String COLUMN_FILE_SIZE = "file_size";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_ORIENTATION = "orientation";
        public static final String COLUMN_DURATION = "duration";
        public static final String COLUMN_ITEM_ID = "item_id";

        public static final String COLUMN_GEOCODING_ID = "geocoding_id";
        public static final String COLUMN_EXIF_DEVICE = "exif_device";
        public static final String COLUMN_EXIF_FOCAL_LENGTH = "exif_focal_length";
        public static final String COLUMN_EXIF_ISO = "exif_iso";
        public static final String COLUMN_EXIF_EXPOSURE_TIME = "exif_exposure_time";
        public static final String COLUMN_EXIF_APERTURE = "exif_aperture";
        public static final String COLUMN_EXIF_LENS = "exif_lens";
        public static final String COLUMN_RESOLUTION_WIDTH = "resolution_width";
        public static final String COLUMN_RESOLUTION_HEIGHT = "resolution_height";

        public static final String COLUMN_GPS_LONGITUDE = "longitude";
        public static final String COLUMN_GPS_LATITUDE = "latitude";

        public static final String COLUMN_THUMB_XL_STATUS = "thumb_xl_status";
        public static final String COLUMN_THUMB_M_STATUS = "thumb_m_status";
        public static final String COLUMN_THUMB_SM_STATUS = "thumb_sm_status";
        public static final String COLUMN_THUMB_CACHE_KEY = "thumb_cache_key";
        static final String COLUMN_THUMB_UNIT_ID = "thumb_unit_id";
        public static final String COLUMN_TAG_LIST = "tag_list";
        public static final String COLUMN_STORAGE_PLACE = "storage_place";

        // from ImageTable
        public static final String COLUMN_THUMB_MTIME = "thumb_mtime";
        public static final String COLUMN_INDEXED_TIME = "indexed_time";

        static final String COLUMN_ENHANCEMENT_APPLIED = "enhancement_applied";

        static final String COLUMN_LIVE_TYPE = "live_type";
        static final String COLUMN_ORIENTATION_ORIGINAL = "orientation_original";

        /**
         * The inner join on item_id yields one row per category link of an item, so an item in two
         * categories appears twice, and links to items missing from ImageTable are dropped. Each
         * view spells out its own column list, so the columns selected here must be kept in step
         * with NormalAlbumContentView and ImageTable by hand.
         */
        public static final String CREATE = " CREATE VIEW IF NOT EXISTS " + VIEW_NAME + " AS SELECT " +
                SmartContentImageTable.TABLE_NAME + "." + SmartContentImageTable.COLUMN_CATEGORY_ID +
                " AS " + COLUMN_CATEGORY_ID + " , " +
                SmartContentImageTable.TABLE_NAME + "." + SmartContentImageTable.COLUMN_CATEGORY_TYPE +
                " AS " + COLUMN_CATEGORY_TYPE + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_ITEM_ID +
                " AS " + COLUMN_ITEM_ID + " , " +

                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_TYPE +
                " AS " + COLUMN_TYPE + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_TIME +
                " AS " + COLUMN_TIME + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_FILE_NAME +
                " AS " + COLUMN_FILE_NAME + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_FILE_SIZE +
                " AS " + COLUMN_FILE_SIZE + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_STORAGE_PLACE +
                " AS " + COLUMN_STORAGE_PLACE + " , " +

                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_DESCRIPTION +
                " AS " + COLUMN_DESCRIPTION + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_ORIENTATION +
                " AS " + COLUMN_ORIENTATION + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_DURATION +
                " AS " + COLUMN_DURATION + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_INDEXED_TIME +
                " AS " + COLUMN_INDEXED_TIME + " , " +

                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_GEOCODING_ID +
                " AS " + COLUMN_GEOCODING_ID + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_EXIF_DEVICE +
                " AS " + COLUMN_EXIF_DEVICE + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_EXIF_FOCAL_LENGTH +
                " AS " + COLUMN_EXIF_FOCAL_LENGTH + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_EXIF_ISO +
                " AS " + COLUMN_EXIF_ISO + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_EXIF_EXPOSURE_TIME +
                " AS " + COLUMN_EXIF_EXPOSURE_TIME + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_EXIF_APERTURE +
                " AS " + COLUMN_EXIF_APERTURE + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_EXIF_LENS +
                " AS " + COLUMN_EXIF_LENS + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_RESOLUTION_WIDTH +
                " AS " + COLUMN_RESOLUTION_WIDTH + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_RESOLUTION_HEIGHT +
                " AS " + COLUMN_RESOLUTION_HEIGHT + " , " +

                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_GPS_LATITUDE +
                " AS " + COLUMN_GPS_LATITUDE + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_GPS_LONGITUDE +
                " AS " + COLUMN_GPS_LONGITUDE + " , " +

                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_THUMB_XL_STATUS +
                " AS " + COLUMN_THUMB_XL_STATUS + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_THUMB_M_STATUS +
                " AS " + COLUMN_THUMB_M_STATUS + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_THUMB_SM_STATUS +
                " AS " + COLUMN_THUMB_SM_STATUS + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_THUMB_CACHE_KEY +
                " AS " + COLUMN_THUMB_CACHE_KEY + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_THUMB_UNIT_ID +
                " AS " + COLUMN_THUMB_UNIT_ID + " , " +

                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_TAG_LIST +
                " AS " + COLUMN_TAG_LIST + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_THUMB_MTIME +
                " AS " + COLUMN_THUMB_MTIME + " , " +

                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_ENHANCEMENT_APPLIED +
                " AS " + COLUMN_ENHANCEMENT_APPLIED + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_LIVE_TYPE +
                " AS " + COLUMN_LIVE_TYPE + " , " +
                ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_ORIENTATION_ORIGINAL +
                " AS " + COLUMN_ORIENTATION_ORIGINAL +

                " FROM " + SmartContentImageTable.TABLE_NAME +
                " JOIN " + ImageTable.TABLE_NAME +
                " ON " + SmartContentImageTable.TABLE_NAME + "." + SmartContentImageTable.COLUMN_ITEM_ID +
                "=" + ImageTable.TABLE_NAME + "." + ImageTable.COLUMN_ITEM_ID +
                " ; ";
    }

    /**
     * Per-item filter suggestion state: a sequence number plus discarded and applied values.
     */
    public static class FilterSuggestionTable {

        static final String TABLE_NAME = "FilterSuggestionTable";

        static final String COLUMN_ITEM_ID = "item_id";
        static final String COLUMN_DISCARDED = "discarded";
        static final String COLUMN_APPLIED = "applied";
        /**
         * The constant is named COLUMN_SEQ, but the stored column is item_seq.
         */
        static final String COLUMN_SEQ = "item_seq";

        /**
         * item_id is UNIQUE, so an item has at most one row here. A repeated plain insert fails,
         * so changing an existing row needs UPDATE or INSERT OR REPLACE.
         */
        static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ITEM_ID + " INTEGER unique" // item id
                + ", " + COLUMN_SEQ + " INTEGER"
                + ", " + COLUMN_DISCARDED + " INTEGER"
                + ", " + COLUMN_APPLIED + " INTEGER"
                + ");";
    }
}
