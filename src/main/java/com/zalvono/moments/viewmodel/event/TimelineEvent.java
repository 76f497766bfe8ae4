/*
 * Carries one of six timeline action codes plus the payload that action needs; each static factory
 * sets the code and only its own fields, leaving the rest at 0 or null.
 */
package com.zalvono.moments.viewmodel.event;

import com.zalvono.moments.model.item.ImageItem;

public class TimelineEvent {
    public static final int TIMELINE_READY = 0;
    public static final int DIFF_OUT_OF_SYNC = 1;
    public static final int TIMELINE_SCROLL_READY = 2;
    public static final int TIMELINE_CHANGE_VIEW_MODE = 3;
    public static final int TIMELINE_NOTIFY_DATA_SET_CHANGED = 4;
    public static final int TIMELINE_JUMP_TO_ITEM = 5;

    private int action;

    public int action() {
        return action;
    }

    /**
     * Meaningful only for TIMELINE_CHANGE_VIEW_MODE; for other actions it reads 0, which can't be
     * told from a real mode 0.
     */
    private int viewMode;
    public int getViewMode() {
        return viewMode;
    }

    private int scrollPosition;
    public int getScrollPosition() {
        return scrollPosition;
    }

    /**
     * Filled only by changeViewMode(), together with viewMode and scrollPosition; every other
     * action leaves it null.
     */
    private PinchImageItemEvent pinchImageItemEvent;
    public PinchImageItemEvent getPinchImageItemEvent() {
        return pinchImageItemEvent;
    }

    /**
     * Set only by jumpToItem(); null for the other five actions.
     */
    private ImageItem item;
    public ImageItem getImageItem() {
        return item;
    }

    /**
     * Private, so the factories are the only way in and action() holds only the six listed codes.
     */
    private TimelineEvent(int action) {
        this.action = action;
    }

    public static TimelineEvent ready() {
        return new TimelineEvent(TIMELINE_READY);
    }

    public static TimelineEvent diffOutOfSync() {
        return new TimelineEvent(DIFF_OUT_OF_SYNC);
    }

    public static TimelineEvent scrollReady() {
        return new TimelineEvent(TIMELINE_SCROLL_READY);
    }

    public static TimelineEvent jumpToItem(ImageItem item) {
        TimelineEvent event = new TimelineEvent(TIMELINE_JUMP_TO_ITEM);
        event.item = item;
        return event;
    }

    public static TimelineEvent changeViewMode(int viewMode, int scrollPosition,
        PinchImageItemEvent pinchImageItemEvent) {
        TimelineEvent event = new TimelineEvent(TIMELINE_CHANGE_VIEW_MODE);
        event.viewMode = viewMode;
        event.scrollPosition = scrollPosition;
        event.pinchImageItemEvent = pinchImageItemEvent;
        return event;
    }

    public static TimelineEvent notifyDataSetChanged() {
        return new TimelineEvent(TIMELINE_NOTIFY_DATA_SET_CHANGED);
    }
}
