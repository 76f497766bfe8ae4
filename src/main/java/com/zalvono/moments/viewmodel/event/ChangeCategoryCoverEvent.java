/*
 * Wraps one ImageGroupItem reference, stored as given (null included) and returned unchanged by
 * getChangedItem().
 */
package com.zalvono.moments.viewmodel.event;

import com.zalvono.moments.model.item.ImageGroupItem;

public class ChangeCategoryCoverEvent {
    private ImageGroupItem item;
    public ImageGroupItem getChangedItem() {
        return item;
    }

    public ChangeCategoryCoverEvent(ImageGroupItem item) {
        this.item = item;
    }
}
