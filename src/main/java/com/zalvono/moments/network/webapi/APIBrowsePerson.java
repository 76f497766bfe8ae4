/*
 * Identifier, method names and parameter keys for the person API, with no version constant.
 */
package com.zalvono.moments.network.webapi;

public class APIBrowsePerson {
	public static final String API_ID = "Browse.Person";
	public static final String METHOD_GET = "get";
	public static final String METHOD_LIST = "list";
	public static final String METHOD_SET = "set";
	public static final String METHOD_MERGE = "merge";
	public static final String METHOD_SHOW = "show";
	/**
	 * Parameter keys placed in request fields rather than the method slot; their values come from
	 * the caller.
	 */
	public static final String KEY_MERGED_ID = "merged_id";
	public static final String KEY_SHOW_MORE = "show_more";
	public static final String KEY_SHOW_HIDDEN = "show_hidden";
	public static final String KEY_TARGET_ID = "target_id";
	
	public static final String METHOD_COUNT = "count";
}
