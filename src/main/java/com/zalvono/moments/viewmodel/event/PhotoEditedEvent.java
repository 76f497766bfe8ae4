/*
 * Carries an ImageInfoItem with one of two action codes: PhotoEdited() yields PHOTO_EDITED and
 * PhotoSaved() yields SAVE_AS_NEW.
 */
package com.zalvono.moments.viewmodel.event;

import com.zalvono.moments.model.item.ImageInfoItem;

public class PhotoEditedEvent {
    public static final int PHOTO_EDITED = 0;
    public static final int SAVE_AS_NEW = 1;

    private int action;
    public int action() {
        return action;
    }

    /**
     * Set by both factories, so every instance carries one, stored as passed even if null.
     */
    private ImageInfoItem infoItem;
    public ImageInfoItem getImageInfo() { return infoItem; }

    private PhotoEditedEvent(int action, ImageInfoItem info) {
        this.action = action;
        this.infoItem = info;
    }

    public static PhotoEditedEvent PhotoEdited(ImageInfoItem info) {
        return new PhotoEditedEvent(PHOTO_EDITED, info);
    }

    public static PhotoEditedEvent PhotoSaved(ImageInfoItem info) {
        return new PhotoEditedEvent(SAVE_AS_NEW, info);
    }
}
