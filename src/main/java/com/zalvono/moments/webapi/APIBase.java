/*
 * Holds the parameter key strings shared by web API requests: the version, api and method triple,
 * limit and offset paging keys, item keys such as id, tag and name, and language and drive-item
 * options.
 */
package com.zalvono.moments.webapi;

public class APIBase {
    public static final String VERSION = "version";
    public static final String API = "api";
    public static final String METHOD = "method";
    public static final String KEY_LIMIT = "limit";
    public static final String KEY_OFFSET = "offset";
    public static final String KEY_ID = "id";
    public static final String KEY_TAG = "tag";
    public static final String KEY_ADDITIONAL = "additional";
    public static final String KEY_PASSPHRASE = "passphrase";
    public static final String KEY_NAME = "name";

    public static final String KEY_ACCEPT_LANGUAGE = "accept_language";
    public static final String KEY_GEOCODING_ACCEPT_LANGUAGE = "geocoding_accept_language";
    public static final String KEY_SHOW_DRIVE_ITEM = "show_drive_item";
}
