/*
 * Only the identifier of the streaming API; no version or method names are defined.
 */
package com.zalvono.moments.network.webapi;

public class APIStreaming {
	public static final String API_ID = "Streaming";
}
