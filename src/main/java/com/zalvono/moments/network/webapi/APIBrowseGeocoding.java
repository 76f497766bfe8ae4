/*
 * Identifier and list, get and count method names for the geocoding API; no version constant is
 * defined.
 */
package com.zalvono.moments.network.webapi;

public class APIBrowseGeocoding {

	public static final String API_ID = "Browse.Geocoding";
	public static final String METHOD_LIST = "list";
	public static final String METHOD_GET = "get";
	
	public static final String METHOD_COUNT = "count";
}
