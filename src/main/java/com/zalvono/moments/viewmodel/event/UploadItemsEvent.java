/*
 * Carries an item count with one of two action codes: upload() tags it UPLOADING_ITEMS (0) and
 * uploadComplete() tags it UPLOAD_COMPLETE_ITEMS (1).
 */
package com.zalvono.moments.viewmodel.event;

public class UploadItemsEvent {
    public static final int UPLOADING_ITEMS = 0;
    public static final int UPLOAD_COMPLETE_ITEMS = 1;

    private int action;
    public int action() {
        return action;
    }

    /**
     * Stored as passed, with no check for negative counts; both factories require it.
     */
    private int itemSize;
    public int getItemSize() {
        return itemSize;
    }

    private UploadItemsEvent(int action, int itemSize) {
        this.action = action;
        this.itemSize = itemSize;
    }

    public static UploadItemsEvent upload(int itemSize) {
        return new UploadItemsEvent(UPLOADING_ITEMS, itemSize);
    }

    public static UploadItemsEvent uploadComplete(int itemSize) {
        return new UploadItemsEvent(UPLOAD_COMPLETE_ITEMS, itemSize);
    }
}
