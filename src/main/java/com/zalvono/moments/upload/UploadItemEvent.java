/*
 * Carries an upload queue notification: an action string plus the count of uploads in progress.
 * Instances are built only through updateUploadingItems, which fixes the action.
 */
package com.zalvono.moments.upload;

public class UploadItemEvent {
    public String action() {
        return action;
    }

    public int uploadingCount() {
        return uploading_count;
    }

    public static final String ACTION_UPDATE_UPLOADING_ITEMS = "update_uploading_items";

    private String action;
    private int uploading_count;

    private UploadItemEvent(String action, int uploading_count) {
        this.action = action;
        this.uploading_count = uploading_count;
    }

    public static UploadItemEvent updateUploadingItems(int uploadingCount) {
        return new UploadItemEvent(ACTION_UPDATE_UPLOADING_ITEMS, uploadingCount);
    }
}
