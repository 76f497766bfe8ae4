/*
 * Holds the name, version, methods and parameter keys used to share albums and list what is shared
 * through SYNO.Photo.Sharing.
 */
package com.zalvono.moments.webapi;

/**
 * SYNO.Photo.Sharing
 */
public class APIPhotoSharing extends APIBase {
	// API Name
	public static final String API_NAME = "SYNO.Photo.Sharing";
	/**
	 * This is the version sent with every method below.
	 */
	public static final int API_VERSION = 1;
	
	// Method Name
	public static final String METHOD_SET_SHARED = "set_shared";
	/**
	 * These are the method names accepted by this API.
	 */
	public static final String METHOD_SET = "set";
	public static final String METHOD_LIST_USER_GROUP = "list_user_group";
	public static final String METHOD_LIST_SHARED_WITH_ME = "list_shared_with_me";

	// Parameters
	public static final String KEY_ALBUM_ID = "album_id";
	/**
	 * These are parameter keys for sharing calls; album_id selects the album to act on.
	 */
	public static final String KEY_ENABLED = "enabled";
	public static final String KEY_OPERATION = "operation";
	public static final String KEY_TYPE = "type";
	public static final String KEY_ROLE = "role";
}
