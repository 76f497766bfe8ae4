/*
 * Holds the name, version 1, method names and parameter keys a client uses to build
 * SYNO.Photo.Browse.Album requests.
 */
package com.zalvono.moments.webapi;

/**
 * SYNO.Photo.Browse.Album api
 */
public class APIPhotoBrowseAlbum extends APIBase {
	// API Name
	public static final String API_NAME = "SYNO.Photo.Browse.Album";

	// API Version
	public static final int API_VERSION = 1;
	
	// Method Name
	public static final String METHOD_LIST = "list";
	/**
	 * Each method string is sent as the method name of a request. The item methods act on the
	 * items of one album, and set_cover and set_order change how an album is shown.
	 */
	public static final String METHOD_GET = "get";
	public static final String METHOD_CREATE = "create";
	public static final String METHOD_DELETE = "delete";
	public static final String METHOD_SET_NAME = "set_name";
	public static final String METHOD_ADD_ITEM = "add_item";
	public static final String METHOD_DELETE_ITEM = "delete_item";
	public static final String METHOD_SET_COVER = "set_cover";
	public static final String METHOD_SET_ORDER = "set_order";

	// Parameters
	public static final String KEY_ITEM = "item";
	public static final String KEY_SHARED = "shared";
	
}
