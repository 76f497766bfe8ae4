// Stand-in for com.google.vr.sdk.widgets.common.VrEventListener of the Google VR SDK (not served by a
// Maven registry).
package com.google.vr.sdk.widgets.common;

public class VrEventListener {
    public void onClick() {
    }

    public void onLoadSuccess() {
    }

    public void onLoadError(String errorMessage) {
    }
}
