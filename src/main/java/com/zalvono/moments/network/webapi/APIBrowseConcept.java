/*
 * Identifier and method names for the concept API, with no version constant; count sits apart from
 * list, get and delete_item.
 */
package com.zalvono.moments.network.webapi;

public class APIBrowseConcept {
	public static final String API_ID = "Browse.Concept";
	public static final String METHOD_LIST = "list";
	public static final String METHOD_GET = "get";
	public static final String METHOD_DELETE_ITEM = "delete_item";
	
	public static final String METHOD_COUNT = "count";
}
