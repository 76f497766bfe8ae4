/*
 * Identifier, version and the get method name for the thumbnail API.
 */
package com.zalvono.moments.network.webapi;

public class APIThumb {
	public static final String API_ID = "Thumbnail";
	public static final int API_VERSION = 1;

	public static final String METHOD_GET = "get";	
}
