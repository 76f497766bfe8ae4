package com.zalvono.sylib.history.util;

import android.os.Build;

public class Utilities {
    /**
     * WifiManager.MulticastLock exists from Android 1.6 (Donut) on.
     */
    public static boolean isSupportMulticastLock() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT;
    }
}
