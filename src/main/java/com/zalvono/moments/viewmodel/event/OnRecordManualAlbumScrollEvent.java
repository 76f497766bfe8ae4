/*
 * Carries one of two scroll action codes; unlike the other action events here its constructor is
 * public, so any int can be passed, not only the two defined codes.
 */
package com.zalvono.moments.viewmodel.event;

public class OnRecordManualAlbumScrollEvent {
    public static final int RECORD_CURRENT_SCROLL_MODE = 0;
    public static final int SETUP_SCROLL_MODE = 1;

    private int action;
    public int action() {
        return action;
    }

    public OnRecordManualAlbumScrollEvent(int action) {
        this.action = action;
    }

    public static OnRecordManualAlbumScrollEvent recordCurrentScroll() {
        return new OnRecordManualAlbumScrollEvent(RECORD_CURRENT_SCROLL_MODE);
    }

    public static OnRecordManualAlbumScrollEvent setupScroll() {
        return new OnRecordManualAlbumScrollEvent(SETUP_SCROLL_MODE);
    }
}
