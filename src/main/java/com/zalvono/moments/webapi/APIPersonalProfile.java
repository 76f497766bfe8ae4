package com.zalvono.moments.webapi;

/**
 * SYNO.Personal.Profile api
 */
public class APIPersonalProfile extends APIBase {
	// API Name
	public static final String API_NAME = "SYNO.Personal.Profile";
	
	// Method Name
	public static final String METHOD_GET = "get";

	// API Version
	public static final int API_VERSION = 2;
}
