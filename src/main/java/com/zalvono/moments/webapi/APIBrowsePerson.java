/*
 * Holds the API name, method names and parameter keys for SYNO.Photo.Browse.Person calls. The
 * class declares no version constant of its own.
 */
package com.zalvono.moments.webapi;

/**
 * SYNO.Photo.Browse.Person api
 */
public class APIBrowsePerson extends APIBase {
	// API Name
	public static final String API_NAME = "SYNO.Photo.Browse.Person";
	
	// Method Name
	public static final String METHOD_LIST = "list";
	/**
	 * Each method string is sent as the method name of a request to this API.
	 */
	public static final String METHOD_SET = "set";
	public static final String METHOD_MERGE = "merge";
	public static final String METHOD_GET = "get";
	public static final String METHOD_COUNT = "count";
	public static final String METHOD_SHOW = "show";

	// Parameters
	public static final String KEY_TARGET_ID = "target_id";
	/**
	 * These are parameter keys; merge calls would use target_id and merged_id together.
	 */
	public static final String KEY_MERGED_ID = "merged_id";
	public static final String KEY_SHOW_HIDDEN = "show_hidden";
	public static final String KEY_SHOW_MORE = "show_more";
}
