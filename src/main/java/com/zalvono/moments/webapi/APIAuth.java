/*
 * Holds the fixed strings and version numbers a client sends when it calls the SYNO.API.Auth login
 * method: the API name, the method name, and the request parameter keys.
 */
package com.zalvono.moments.webapi;

/**
 * SYNO.API.Auth api
 */
public class APIAuth extends APIBase {
	// API Name
	public static final String API_NAME = "SYNO.API.Auth";
	
	// API Version
	public static final int API_VERSION = 1;
	/**
	 * These are alternative version numbers to API_VERSION for the same API. Nothing in this class
	 * picks between them.
	 */
	public static final int API_VERSION_PORTAL = 4;
	public static final int API_VERSION_OTP_ENFORCED = 5;
	public static final int API_VERSION_OTP_REMEMBER_DEVICE = 6;

	// Method Name
	public static final String METHOD_LOGIN = "login";

	// Parameters
	public static final String KEY_ACCOUNT = "account";
	/**
	 * These are request parameter names sent along with the login method.
	 */
	public static final String KEY_PASSWD = "passwd";
	public static final String KEY_OTP_CODE = "otp_code";
	public static final String KEY_SESSION = "session";
	public static final String KEY_CLIENT_TIME = "client_time";
	public static final String KEY_ENABLE_DEVICE_TOKEN = "enable_device_token";
	public static final String KEY_DEVICE_NAME = "device_name";
	public static final String KEY_DEVICE_ID = "device_id";

}
