/*
 * Identifier, version, two method names and the type parameter with its three allowed values for
 * the index API.
 */
package com.zalvono.moments.network.webapi;

public class APIIndex {
	public static final String API_ID = "Index";
	public static final int API_VERSION = 2;
	
	public static final String METHOD_GET = "get";
	public static final String METHOD_REINDEX= "reindex";
	
	/**
	 * Send one of the three VALUE_ strings below under this key.
	 */
	public static final String KEY_TYPE = "type";
	public static final String VALUE_ALL= "all";
	public static final String VALUE_METADATA = "metadata";
	public static final String VALUE_BASIC = "basic";
}
