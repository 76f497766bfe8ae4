/*
 * Identifier, version, set and get method names and the wizard list parameter key for the user
 * settings API.
 */
package com.zalvono.moments.network.webapi;

public class APISettingUser {
	public static final String API_ID = "Setting.User";
	public static final int API_VERSION = 2;
	
	public static final String METHOD_SET = "set";
	public static final String METHOD_GET = "get";
	
	public static final String KEY_WIZARD_LIST = "wizard_list";
}
