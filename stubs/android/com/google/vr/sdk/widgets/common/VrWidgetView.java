// Stand-in for com.google.vr.sdk.widgets.common.VrWidgetView of the Google VR SDK (not served by a
// Maven registry): a plain layout with no GL rendering and no buttons of its own.
package com.google.vr.sdk.widgets.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VrWidgetView extends FrameLayout {
    // Read by name through reflection by the app.
    private final VrWidgetRenderer renderer = new VrWidgetRenderer();

    public VrWidgetView(Context context) {
        super(context);
    }

    public VrWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here; the SDK shows or hides this button.
     */
    public void setInfoButtonEnabled(boolean enabled) {
    }

    public void setStereoModeButtonEnabled(boolean enabled) {
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
    }

    public void setTouchTrackingEnabled(boolean enabled) {
    }

    public void pauseRendering() {
    }

    public void resumeRendering() {
    }

    public void shutdown() {
    }
}
