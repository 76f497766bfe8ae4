/*
 * Only the identifier of the upload item API; no version or method names.
 */
package com.zalvono.moments.network.webapi;

public class APIUploadItem {
	public static final String API_ID = "Upload.Item";
}
