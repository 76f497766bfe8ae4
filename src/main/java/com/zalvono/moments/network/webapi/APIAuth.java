/*
 * Constants naming the login web API, its version numbers, the login method and the request
 * parameter keys a login call sends.
 */
package com.zalvono.moments.network.webapi;

public class APIAuth {
	public static final String API_NAME = "SYNO.API.Auth";
	public static final int API_VERSION = 1;
	/**
	 * Four version numbers are kept separately; a caller picks one per request, and nothing here
	 * ties a key below to any version.
	 */
	public static final int API_VERSION_PORTAL = 4;
	public static final int API_VERSION_OTP_ENFORCED = 5;
	public static final int API_VERSION_OTP_REMEMBER_DEVICE = 6;

	//method name
	public static final String METHOD_LOGIN = "login";
	
	//parameters
	public static final String KEY_ACCOUNT = "account";
	/**
	 * This is only the field name; the password value itself comes from the caller and is not held
	 * here.
	 */
	public static final String KEY_PASSWD = "passwd";
	public static final String KEY_DEVICE_NAME = "device_name";
	public static final String KEY_DEVICE_ID = "device_id";
	public static final String KEY_SESSION = "session";
	public static final String KEY_CLIENT_TIME = "client_time";
	public static final String KEY_OTP_CODE = "otp_code";
	public static final String KEY_ENABLE_DEVICE_TOKEN = "enable_device_token";
}
