/*
 * Reads the version name of the installed package, and stores and reads a release version string
 * in the private "AppInfo" preferences; both fall back to "0".
 */
package com.zalvono.sylib.ui3.help;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class HelpPreferences {
    private static final String PREFERENCE = "AppInfo";

    private static final String DEFAULT_VERION = "0";
    private static final String KEY_RELEASE_VERSION = "release_version";

    /**
     * Returns "0" when the package lookup throws; if the package sets no versionName, the null
     * from PackageInfo is returned as-is.
     */
    public static String getReleaseVersionInBuild(Context ctx) {
        String relVersion = DEFAULT_VERION;
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            if (info != null) {
                relVersion = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return relVersion;
    }

    /**
     * apply() writes to disk in the background, but the in-memory value is visible to
     * getReleaseVersion at once.
     */
    public static void setReleaseVersion(Context ctx, String version) {
        ctx.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_RELEASE_VERSION, version)
                .apply();
    }

    /**
     * Gives "0" until setReleaseVersion has stored a value.
     */
    public static String getReleaseVersion(Context ctx) {
        return ctx.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
                .getString(KEY_RELEASE_VERSION, DEFAULT_VERION);
    }
}
