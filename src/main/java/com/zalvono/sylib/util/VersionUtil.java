/*
 * Compares the running device's API level with a given level; the KitKat check is one fixed use of
 * that comparison.
 */
package com.zalvono.sylib.util;

import android.os.Build;

public class VersionUtil {
    public static boolean isAtLeastVersion(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    /**
     * True on KitKat and later.
     */
    public static boolean isKitkat() {
        return isAtLeastVersion(Build.VERSION_CODES.KITKAT);
    }
}
