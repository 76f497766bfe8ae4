// Stand-in for com.google.vr.sdk.widgets.pano.VrPanoramaEventListener of the Google VR SDK (not served
// by a Maven registry).
package com.google.vr.sdk.widgets.pano;

import com.google.vr.sdk.widgets.common.VrEventListener;

public class VrPanoramaEventListener extends VrEventListener {
}
