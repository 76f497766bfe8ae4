package com.zalvono.sylib.util;

import android.content.Context;

import java.util.Locale;

public class ISOUtils {
    /**
     * Returns the ISO 639-2 (three letter) code of the language the app's resources use.
     */
    public static String getLanguageString(Context context) {
        // The configuration locale is the one resources resolve with; it can differ from the
        // default locale.
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        try {
            return locale.getISO3Language();
        } catch (java.util.MissingResourceException e) {
            return locale.getLanguage();
        }
    }
}
