/*
 * Holds the name, version, method names and parameter keys for SYNO.Photo.Browse.Item requests.
 */
package com.zalvono.moments.webapi;

/**
 * SYNO.Photo.Browse.Item api
 */
public class APIPhotoBrowseItem extends APIBase {
	// API Name
	public static final String API_NAME = "SYNO.Photo.Browse.Item";
	
	// API Version
	public static final int API_VERSION = 1;

	// Method Name
	public static final String METHOD_LIST = "list";
	/**
	 * These are method names sent with API_VERSION 1.
	 */
	public static final String METHOD_GET = "get";
	public static final String METHOD_DELETE = "delete";
	
	// Parameters
	public static final String KEY_VIDEO_CONVERT = "video_convert";

	/**
	 * Eleven field names grouped in one array, so a caller can ask for all of these item fields in
	 * a single request.
	 */
	public static String[] IMAGE_ITEM_FULL_ADDITIONAL = {
			"description", "exif", "resolution", "orientation", "address", "gps",
			"geocoding_id", "thumbnail", "tag", "video_meta", "person"
	};

}
