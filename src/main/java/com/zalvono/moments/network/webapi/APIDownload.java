/*
 * Identifier, version and two method names for the download API: one for the original file, one
 * plain download.
 */
package com.zalvono.moments.network.webapi;

public class APIDownload {
	public static final String API_ID = "Download";
	public static final int API_VERSION = 1;

	public static final String METHOD_DOWNLOAD_ORIGINAL = "download_original";
	public static final String METHOD_DOWNLOAD = "download";
}
