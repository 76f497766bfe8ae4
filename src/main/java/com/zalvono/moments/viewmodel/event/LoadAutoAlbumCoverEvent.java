/*
 * Only loadCover() can build an instance, since the constructor is private, so action() always
 * yields LOAD_COVER (0).
 */
package com.zalvono.moments.viewmodel.event;

public class LoadAutoAlbumCoverEvent {
    public static final int LOAD_COVER = 0;

    private int action;
    public int action() {
        return action;
    }

    private LoadAutoAlbumCoverEvent(int action) {
        this.action = action;
    }

    public static LoadAutoAlbumCoverEvent loadCover() {
        return new LoadAutoAlbumCoverEvent(LOAD_COVER);
    }
}
