/*
 * Identifier and single method name for the category API; no version constant is defined.
 */
package com.zalvono.moments.network.webapi;

public class APIBrowseCategory {
	public static final String API_ID = "Browse.Category";
	public static final String METHOD_GET = "get";
}
