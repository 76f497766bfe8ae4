/*
 * Identifier, version and method names for the discover style API.
 */
package com.zalvono.moments.network.webapi;

public class APIDiscoverStyle {
	public static final String API_ID = "Discover.Style";
	public static final int API_VERSION = 1;

	//method
	public static final String METHOD_LIST = "list";
	public static final String METHOD_APPLY = "apply";
	/**
	 * Undoing a discard is its own method, so it is a separate request rather than a flag on
	 * discard.
	 */
	public static final String METHOD_DISCARD = "discard";
	public static final String METHOD_UNDO_DISCARD = "undo_discard";
	
	public static final String METHOD_COUNT = "count";
}
