/*
 * Identifier, version, method names and parameter keys for the item API.
 */
package com.zalvono.moments.network.webapi;

public class APIBrowseItem {
	public static final String API_ID = "Browse.Item";
	public static final int API_VERSION = 2;
	
	public static final String METHOD_LIST = "list";
	public static final String METHOD_GET = "get";
	public static final String METHOD_SET = "set";
	public static final String METHOD_DELETE = "delete";
	public static final String METHOD_DOWNLOAD = "download";
	
	public static final String METHOD_COUNT = "count";
	/**
	 * Eleven field names sent as the list of extra data to return with each item; per the trailing
	 * note, this set asks for all extras the API offers. Adding or removing a name changes what
	 * every request using this array gets back.
	 */
	public static String[] IMAGE_ITEM_FULL_ADDITIONAL = {"description", "exif","resolution","orientation","address","gps","geocoding_id","thumbnail","tag","video_meta","person"}; //use this to get all possible data in the REST API
	public static final String KEY_ROTATE_ACTION = "rotate_action";
	public static final String KEY_VIDEO_CONVERT = "video_convert";
}
