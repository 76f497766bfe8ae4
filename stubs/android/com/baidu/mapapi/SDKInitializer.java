// Stand-in for com.baidu.mapapi.SDKInitializer of the Baidu map SDK (not served by a Maven registry).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
        // The stand-in map needs no native engine, so there is nothing to set up.
    }
}
