/*
 * Pairs a Uri list with a ComponentName; the no-argument constructor leaves both null, so
 * receivers must check before use.
 */
package com.zalvono.moments.viewmodel.event;

import android.content.ComponentName;
import android.net.Uri;

import java.util.ArrayList;

public class SharePhotoUrisEvent {
    public final ArrayList<Uri> uris;
    public final ComponentName component;

    public SharePhotoUrisEvent() {
        this(null, null);
    }

    public SharePhotoUrisEvent(ArrayList<Uri> uris, ComponentName component) {
        this.uris = uris;
        this.component = component;
    }
}
