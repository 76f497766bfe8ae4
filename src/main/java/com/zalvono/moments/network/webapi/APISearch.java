/*
 * Identifier, version, three method names and the keyword parameter key for the search API.
 */
package com.zalvono.moments.network.webapi;

public class APISearch {
	public static final String API_ID = "Search";
	public static final int API_VERSION = 1;
	
	public static final String METHOD_SUGGEST = "suggest";
	public static final String METHOD_LIST_ITEM = "list_item";
	public static final String METHOD_LIST_ALBUM = "list_album";
	
	/**
	 * Field name carrying the search text.
	 */
	public static final String KEY_KEYWORD = "keyword";
}
