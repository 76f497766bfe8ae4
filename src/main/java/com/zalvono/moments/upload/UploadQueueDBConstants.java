/*
 * Names the upload queue table and its columns for UploadQueueDbUtil; the _ID key column is
 * inherited from BaseColumns.
 */
package com.zalvono.moments.upload;

import android.provider.BaseColumns;

public interface UploadQueueDBConstants extends BaseColumns {
    String UploadQueueTableName = "UploadQueue";
    String _URI = "_uri";
    String _BASENAME = "_basename";
    String _EXT = "_ext";
    String _FILESIZE = "_filesize";
    String _BYTEREAD = "_byteread";
    String _LASTMODIFIED = "_lastmodified";
    String _STATUS = "_status";
    String _ALBUM_ID = "_albumId";
    String _ALBUM_NAME = "_albumName";
    String _ERROR_CODE = "_errorCode";
    String _TO_TEAM_LIB = "_toTeamLib";
}
