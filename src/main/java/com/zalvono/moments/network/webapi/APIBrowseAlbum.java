/*
 * String and version constants for the album API: its identifier, the version sent with calls, the
 * method names and two parameter keys for album requests.
 */
package com.zalvono.moments.network.webapi;

public class APIBrowseAlbum {
	public static final String API_ID = "Browse.Album";
	public static final int VERSION = 2;
	public static final String METHOD_LIST = "list";
	public static final String METHOD_GET = "get";
	public static final String METHOD_CREATE = "create";
	public static final String METHOD_DELETE = "delete";
	public static final String METHOD_SET_NAME = "set_name";
	public static final String METHOD_ADD_ITEM = "add_item";
	public static final String METHOD_DELETE_ITEM = "delete_item";
	public static final String METHOD_SET_COVER = "set_cover";
	public static final String METHOD_SET_ORDER = "set_order";
	
	/**
	 * These are parameter keys rather than method names, so they go into request fields, not the
	 * method slot.
	 */
	public static final String KEY_SHARED = "shared";
	public static final String KEY_ITEM = "item";
}
