/*
 * Identifier, version and set and get method names for the mobile settings API.
 */
package com.zalvono.moments.network.webapi;

public class APISettingMobile {	
	public static final String API_ID = "Setting.Mobile";
	public static final int API_VERSION = 1;
	
	public static final String METHOD_SET = "set";
	public static final String METHOD_GET = "get";
}
