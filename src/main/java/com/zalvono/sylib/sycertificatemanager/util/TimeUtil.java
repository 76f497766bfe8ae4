/*
 * Formats a date as localised year, abbreviated month and day in the default locale, with order
 * and separators chosen by Android's best-pattern lookup.
 */
package com.zalvono.sylib.sycertificatemanager.util;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    public static String getExpireDateTime(Date date) {
        return new SimpleDateFormat(getBestDateTimePattern(), Locale.getDefault()).format(date);
    }

    private static String getBestDateTimePattern() {
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyyMMMd");
    }
}
