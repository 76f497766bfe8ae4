/*
 * Identifier, version and get and count method names for the unit API.
 */
package com.zalvono.moments.network.webapi;

public class APIBrowseUnit {
	public static final String API_ID = "Browse.Unit";
	public static final int API_VERSION = 1;
	
	public static final String METHOD_GET = "get";
	
	public static final String METHOD_COUNT = "count";
}
