/*
 * Identifier, version and list, get, create and count method names for the tag API; the identifier
 * is Browse.GeneralTag, not Browse.Tag.
 */
package com.zalvono.moments.network.webapi;

public class APIBrowseTag {
	public static final String API_ID = "Browse.GeneralTag";
	public static final int API_VERSION = 1;
	
	public static final String METHOD_LIST = "list";
	public static final String METHOD_GET = "get";
	public static final String METHOD_CREATE = "create";
	
	public static final String METHOD_COUNT = "count";
}
