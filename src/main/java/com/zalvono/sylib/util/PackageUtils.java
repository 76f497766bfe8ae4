package com.zalvono.sylib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageUtils {
    /**
     * The application's label, or "" when it has none.
     */
    public static String getSynoAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // A missing label or application info gives "".
        CharSequence label = info == null ? null : context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    /**
     * The last dot-separated part of the package name, e.g. "moments" for "com.zalvono.moments".
     */
    public static String getPackageLastName(Context context) {
        String pkg = context.getPackageName();
        // lastIndexOf gives -1 when there is no dot, so the whole name is returned.
        return pkg.substring(pkg.lastIndexOf('.') + 1);
    }

    /**
     * The app's version name, or "" when it is unknown; the caller's class does not change the
     * result.
     */
    public static String getVersionName(Context context, Class<?> clazz) {
        try {
            // Flags 0 is enough, since versionName needs no extra package data; a missing
            // versionName gives "".
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
