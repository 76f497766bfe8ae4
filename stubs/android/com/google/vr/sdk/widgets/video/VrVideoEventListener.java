// Stand-in for com.google.vr.sdk.widgets.video.VrVideoEventListener of the Google VR SDK (not served
// by a Maven registry).
package com.google.vr.sdk.widgets.video;

import com.google.vr.sdk.widgets.common.VrEventListener;

public class VrVideoEventListener extends VrEventListener {
    public void onNewFrame() {
    }

    public void onCompletion() {
    }
}
