/*
 * Stores a time in seconds since the epoch and, at construction, splits it into year, month and
 * day read in GMT. Only the seconds go into a Parcel, and the parcel constructor runs the main
 * constructor, so the three fields are recomputed after unparceling. The title methods format the
 * same instant in GMT with a locale-specific pattern, so the text matches the stored fields.
 */
package com.zalvono.moments.model.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date of an item, built from seconds since the epoch. The server sends the taken time as local
 * time, so the fields are read in GMT.
 */
public class DateItem implements Parcelable {
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    private final long time;
    private final int year;
    private final int month;
    private final int day;

    /**
     * @param time seconds since the epoch
     */
    public DateItem(long time) {
        this.time = time;
        Calendar calendar = Calendar.getInstance(GMT);
        // Seconds are turned into milliseconds here. For example, 86400 becomes 86400000 ms, which
        // is 1970-01-02 in GMT.
        calendar.setTimeInMillis(time * 1000);
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    protected DateItem(Parcel in) {
        // Only time is parceled, and year, month and day are derived from it again.
        this(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DateItem> CREATOR = new Creator<DateItem>() {
        @Override
        public DateItem createFromParcel(Parcel in) {
            return new DateItem(in);
        }

        @Override
        public DateItem[] newArray(int size) {
            return new DateItem[size];
        }
    };

    public int getYear() {
        return year;
    }

    /**
     * @return the month, from 1 to 12
     */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public String getYearTitle() {
        return String.valueOf(year);
    }

    public String getMonthTitle() {
        return format("MMMM");
    }

    public String getYearMonthTitle() {
        return format("yMMMM");
    }

    public String getFullDateTitle() {
        return format("yMMMd");
    }

    private String format(String skeleton) {
        Locale locale = Locale.getDefault();
        // getBestDateTimePattern orders the skeleton fields for the locale; for "yMMMd" in US
        // English it gives "MMM d, y".
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, skeleton), locale);
        // GMT here matches the constructor, so a title never shows a different day than getDay.
        dateFormat.setTimeZone(GMT);
        return dateFormat.format(new Date(time * 1000));
    }
}
