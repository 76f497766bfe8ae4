package com.zalvono.moments.viewmodel.event;

/**
 * A pinch on the timeline, at the adapter position of the item under it.
 */
public class PinchImageItemEvent {

    private final int position;

    public PinchImageItemEvent(int position) {
        // TimelineFragment posts it only with a non-header adapter position.
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
