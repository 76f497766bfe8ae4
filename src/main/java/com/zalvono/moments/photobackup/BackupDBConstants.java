/*
 * Table and column names for the local backup database, plus the integers stored in place of true
 * and false.
 */
package com.zalvono.moments.photobackup;

import android.provider.BaseColumns;

/**
 * Extending BaseColumns brings in the standard _ID and _COUNT column names alongside those
 * declared here.
 */
public interface BackupDBConstants extends BaseColumns {
	//  table name
	static String BackupTableName = "MD5LIST";
	/**
	 * Second table name; like every field of an interface it is implicitly public static final, so
	 * these are constants without the keywords.
	 */
	static String _SKIPPED_FILES_TABLE_NAME = "skipped_files";
	// columns
	static String _TYPE = "_type";
	static String _DATA_SOURCE = "_data_source";
	static String _DB_TYPE = "_db_type";
	static String _DB_ID = "_db_id";
	static String _URI = "_uri";
	static String _MD5 = "_md5";
	static String _PATH = "_path";
	static String _TAKEN_TIME = "_taken_time";
	static String _MODIFIED_TIME = "_modified_time";
	static String _ADDED_TIME = "_added_time";
	static String _UPLOAD_TIME = "_upload_time";
	static String _UPLOADED = "_uploaded";
	static String _HAD_BEEN_CLEANED = "_had_been_cleaned";
	/**
	 * Booleans are stored as integers, so compare column values against these two rather than
	 * against literals.
	 */
	static int BOOL_FALSE = 0;
	static int BOOL_TRUE = 1;
}
