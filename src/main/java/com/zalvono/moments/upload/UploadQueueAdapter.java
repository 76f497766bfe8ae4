/*
 * FlexibleAdapter for the upload queue rows and headers; both constructors pass true as the
 * stable-ids flag, and the no-argument one passes no items or listeners.
 */
package com.zalvono.moments.upload;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class UploadQueueAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    public UploadQueueAdapter() {
        super(null, null, true);
    }

    public UploadQueueAdapter(List<AbstractFlexibleItem> items, Object listeners) {
        super(items, listeners, true);
    }
}
