/*
 * Pairs a URI string with a thumbnail modification time; buildEmptyResult gives an empty URI and
 * time 0 as a placeholder.
 */
package com.zalvono.moments.model.item;

public class LocalPathItem {
    private long thumbMTime;
    private String uri;

    public static LocalPathItem buildEmptyResult() {
        return new LocalPathItem("", 0);
    }

    public LocalPathItem(String uri, long thumbMTime) {
        this.uri = uri;
        this.thumbMTime = thumbMTime;
    }

    public String getUri() {
        return uri;
    }

    public long getThumbMTime() {
        return thumbMTime;
    }
}
