// Stand-in for com.google.vr.sdk.base.R of the Google VR SDK (not served by a Maven registry).
// In a built app the library's ids merge with the app's, so back_button is the app's id.
package com.google.vr.sdk.base;

public final class R {
    public static final class id {
        public static final int back_button = com.zalvono.moments.R.id.back_button;
    }
}
