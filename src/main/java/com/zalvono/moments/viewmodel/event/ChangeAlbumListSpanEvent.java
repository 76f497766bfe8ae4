/*
 * Carries a span size set once by the constructor, with no range check.
 */
package com.zalvono.moments.viewmodel.event;

public class ChangeAlbumListSpanEvent {
    private int spanSize;
    public int getSpanSize() {
        return spanSize;
    }

    public ChangeAlbumListSpanEvent(int spanSize) {
        this.spanSize = spanSize;
    }
}
