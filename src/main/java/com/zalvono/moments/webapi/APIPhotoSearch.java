/*
 * Holds the name, version 1, method names and keyword parameter for SYNO.Photo.Search requests.
 */
package com.zalvono.moments.webapi;

/**
 * SYNO.Photo.Search
 */
public class APIPhotoSearch extends APIBase {
	// API Name
	public static final String API_NAME = "SYNO.Photo.Search";
	
	// Method Name
	public static final String METHOD_LIST_ITEM = "list_item";
	/**
	 * The search method names: separate calls for matching items, matching albums and suggestions.
	 */
	public static final String METHOD_LIST_ALBUM = "list_album";
	public static final String METHOD_SUGGEST = "suggest";

	// Parameters
	public static final String KEY_KEYWORD = "keyword";

	// API Version
	public static final int API_VERSION = 1;
}
