/*
 * Reads from the app's default shared preferences whether date and location info should be shown,
 * treating a never-written setting as true.
 */
package com.zalvono.moments.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalvono.moments.App;

public class PrefHelper {

    private static final String KEY_DISPLAY_DATE_AND_LOCATION_INFO = "display_date_and_location_info";

    public static boolean getDisplayDateAndLocationInfo() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        return preferences.getBoolean(KEY_DISPLAY_DATE_AND_LOCATION_INFO, true);
    }
}
