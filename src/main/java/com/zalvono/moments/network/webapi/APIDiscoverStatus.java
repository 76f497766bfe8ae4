/*
 * Identifier, version and the two method names for reading and clearing unread state in the
 * discover status API.
 */
package com.zalvono.moments.network.webapi;

public class APIDiscoverStatus {
	public static final String API_ID = "Discover.Status";
	public static final int API_VERSION = 1;

	//method
	public static final String METHOD_GET_UNREAD = "get_unread";
	public static final String METHOD_CLEAR_UNREAD = "clear_unread";
}
