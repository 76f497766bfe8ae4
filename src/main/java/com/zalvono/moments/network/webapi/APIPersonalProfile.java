/*
 * Full API name, version and the single get method name for the personal profile API.
 */
package com.zalvono.moments.network.webapi;

public class APIPersonalProfile {
	public static final String API_NAME = "SYNO.Personal.Profile";
	public static final int API_VERSION = 2;

	//method
	public static final String METHOD_GET  = "get";	
}
