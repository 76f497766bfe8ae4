/*
 * Identifier, version, five method names and one list parameter key for the enhancement API.
 */
package com.zalvono.moments.network.webapi;

public class APIEnhancement {
	public static final String API_ID = "Enhancement";
	public static final int VERSION = 1;
	public static final String METHOD_GET = "get";
	public static final String METHOD_PREPARE = "prepare";
	public static final String METHOD_APPLY = "apply";
	public static final String METHOD_SAVE = "save";
	public static final String METHOD_UNDO = "undo";
	
	/**
	 * A parameter key, not a method name; it names the request field carrying the enhancement
	 * list.
	 */
	public static final String KEY_ENHANCEMENT_LIST = "enhancement_list";
}
