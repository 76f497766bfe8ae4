// Stand-in for com.google.vr.sdk.widgets.common.VrWidgetRenderer of the Google VR SDK (not served by a
// Maven registry): keeps the view direction that panning moves.
package com.google.vr.sdk.widgets.common;

public class VrWidgetRenderer {
    private float yaw;
    private float pitch;

    public void onPanningEvent(float dx, float dy) {
        yaw += dx;
        pitch += dy;
    }
}
