/*
 * Identifier, version and two method names for the diff API: one fetching data, one fetching a
 * version.
 */
package com.zalvono.moments.network.webapi;

public class APIBrowseDiff {
	public static final String API_ID = "Browse.Diff";
	public static final int VERSION = 3;
	public static final String METHOD_GET = "get";
	public static final String METHOD_GET_VERSION = "get_version";
}
