/*
 * Pairs an int list subject id with an ImageItem, both set once by the constructor and returned
 * unchanged by the two getters.
 */
package com.zalvono.moments.viewmodel.event;

import com.zalvono.moments.model.item.ImageItem;

public class JumpToItemEvent {
    private int mListSubjectId;

    private ImageItem mImageItem;

    public JumpToItemEvent(int subject_id, ImageItem item) {
        mListSubjectId = subject_id;
        mImageItem = item;
    }

    public ImageItem getImageItem() {
        return mImageItem;
    }
    public int getListSubjectId() {
        return mListSubjectId;
    }
}
