package com.zalvono.moments.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * DateTime and date format utility functions.
 */
public class DateUtilities {

    public static final TimeOfDay DEFAULT_START_TIME = new TimeOfDay(8, 0);
    public static final TimeOfDay DEFAULT_END_TIME = new TimeOfDay(9, 0);

    public static final TimeOfDay ALL_DAY_START_TIME = new TimeOfDay(0, 0);
    public static final TimeOfDay ALL_DAY_END_TIME = new TimeOfDay(23, 59);

    /**
     * Used to store a time of day
     */
    public static class TimeOfDay {
        int mHour;
        int mMinute;

        public TimeOfDay(int hour, int minute) {
            mHour = hour;
            mMinute = minute;
        }

        public int getHour() {
            return mHour;
        }

        public int getMinute() {
            return mMinute;
        }
    }

    /**
     * SimpleDateFormat is not thread-safe, so these shared instances must not be used by several
     * threads at once.
     */
    private static final DateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final DateFormat sTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private static final DateFormat sDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);


    public static Date getNow() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.getTime();
    }

    public static Date convertTimestampToDate(long nTime) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The timestamp is in seconds; 1000 gives 1000000 ms.
        calendar.setTimeInMillis(nTime * 1000);
        return calendar.getTime();
    }

    /**
     * Formatting in the GMT calendar and parsing back with the default time zone gives midnight of
     * today's GMT date in the device's local zone.
     */
    public static Date getToday() {
        DateFormat dateFormat = sDateFormat;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(System.currentTimeMillis());

        Date date = calendar.getTime();
        try {
            date = dateFormat.parse(dateFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date getThisYear() {
        // No locale is given, so the default locale is used. The round trip truncates to 1 January
        // 00:00 of the current year in the default time zone.
        DateFormat oldDateFormat = new SimpleDateFormat("yyyy");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(System.currentTimeMillis());

        Date date = calendar.getTime();
        try {
            date = oldDateFormat.parse(oldDateFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String getWeekDayString(Date date) {
        // The best pattern is the stand-alone weekday "ccc", which java.text off Android doesn't know.
        String pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEE").replace('c', 'E');
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        // Every formatter here uses GMT, so dates are shown as GMT wall-clock time, not
        // device-local time.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(date);
    }

    public static String getTimeString(Date date) {
        String timePattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "HHmm");
        SimpleDateFormat simpleDateTime = new SimpleDateFormat(timePattern, Locale.getDefault());
        simpleDateTime.setTimeZone(TimeZone.getTimeZone("GMT"));
        return simpleDateTime.format(date);
    }

    public static String getMonthString(Date date, boolean boolImportantWithColor) {
        String monthPattern;
        if (boolImportantWithColor) {
            monthPattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMM");
        } else {
            monthPattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MM");
        }
        SimpleDateFormat monthDate = new SimpleDateFormat(monthPattern, Locale.getDefault());
        monthDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        return monthDate.format(date);
    }

    public static String getMonthStringWithYear(Date date, boolean boolImportantWithColor) {
        String monthPattern;
        if (boolImportantWithColor) {
            monthPattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyyMMM");
        } else {
            monthPattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyyMM");
        }
        SimpleDateFormat monthDate = new SimpleDateFormat(monthPattern, Locale.getDefault());
        monthDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        return monthDate.format(date);
    }

    public static String getDateString(Date date, boolean boolImportantWithColor) {
        String monthPattern;
        if (boolImportantWithColor) {
            monthPattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMdd");
        } else {
            monthPattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMdd");
        }
        SimpleDateFormat monthDate = new SimpleDateFormat(monthPattern, Locale.getDefault());
        monthDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        return monthDate.format(date);
    }

    public static String getDateStringWithYear(Date date, boolean boolImportantWithColor) {
        String monthPattern;
        if (boolImportantWithColor) {
            monthPattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyyMMMdd");
        } else {
            monthPattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyyMMdd");
        }
        SimpleDateFormat monthDate = new SimpleDateFormat(monthPattern, Locale.getDefault());
        monthDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        return monthDate.format(date);
    }

    public static String getDetailedDateTimeString(final Context context, Date date, boolean boolImportantWithColor) {
        boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(context);
        // The skeleton depends on the flags, e.g. "yyyyMMMddHHmmss"; getBestDateTimePattern
        // rearranges it to suit the locale.
        String dateSkeleton = boolImportantWithColor ? "yyyyMMM" : "yyyyMM";
        dateSkeleton += "dd";
        String timeSkeleton = is24HourFormat ? "HH" : "hh";
        timeSkeleton += "mm";
        timeSkeleton += "ss";
        String pttrn = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), dateSkeleton + timeSkeleton);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pttrn, Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return simpleDateFormat.format(date);
    }

    public static String getBriefMonthText(Date date) {
        return getBriefMonthText(date, false);
    }

    public static String getBriefMonthText(Date date, boolean boolImportantWithColor) {
        String text;
        Date today = getThisYear();
        // Dates after the start of this year leave out the year.
        if (date.after(today)) {
            text = DateUtilities.getMonthString(date, boolImportantWithColor);
        } else {
            text = DateUtilities.getMonthStringWithYear(date, boolImportantWithColor);
        }
        return text;
    }

    public static String getBriefDateText(Date date) {
        return getBriefDateText(date, false);
    }

    public static String getBriefDateText(Date date, boolean boolImportantWithColor) {
        String text;
        Date today = getThisYear();
        if (date.after(today)) {
            text = DateUtilities.getDateString(date, boolImportantWithColor);
        } else {
            text = DateUtilities.getDateStringWithYear(date, boolImportantWithColor);
        }
        return text;
    }

    public static String getBriefDateTimeText(Date date) {
        return getBriefDateTimeText(date, false);
    }

    /**
     * Create a displayable text basing on the date time
     *
     * @param date                   The date to be displayed.
     * @param boolImportantWithColor Whether the month is shown in human readable form.
     * @return A displayable text in UI along with the date.
     */
    public static String getBriefDateTimeText(Date date, boolean boolImportantWithColor) {
        String text;
        Date today = getToday();
        Date thisYear = getThisYear();
        // Dates after today's midnight show only the time, dates earlier this year show month and
        // day, and older dates include the year.
        if (date.after(today)) {
            text = DateUtilities.getTimeString(date);
        } else if (date.after(thisYear)) {
            text = DateUtilities.getDateString(date, boolImportantWithColor);
        } else {
            text = getDateStringWithYear(date, boolImportantWithColor);
        }
        return text;
    }

    /**
     * Create a displayable text basing on the date time
     *
     * @param context The context of activity.
     * @param date    The date to be displayed.
     * @return A displayable text in UI along with the date.
     */
    public static String getGeneralDateString(final Context context, Date date) {
        // The context is not used.
        return getBriefDateTimeText(date);
    }

    /**
     * Get the formatter of the date, e.g. 2016-08-22
     *
     * @return The formatter of the date
     */
    public static DateFormat getDateFormat() {
        return sDateFormat;
    }

    /**
     * Get the formatter of the time, e.g. 13:24
     *
     * @return The formatter of the time
     */
    public static DateFormat getTimeFormat() {
        return sTimeFormat;
    }

    /**
     * Get the formatter of the date and time, e.g. 2016-08-22 13:24
     *
     * @return The formatter of the date and time
     */
    public static DateFormat getDateTimeFormat() {
        return sDateTimeFormat;
    }

    /**
     * Get the current date and time as a string, e.g. 20160822_132420
     *
     * @return The current date and time
     */
    public static String getNowTimestampString() {
        // Uses the device time zone, unlike the display formatters, which use GMT.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        return dateFormat.format(new Date());
    }

    /**
     * Get a copy of the assigned date.
     *
     * @param targetDate The target date which will be taken.
     * @return The same time as the target date.
     */
    public static Date getEarliestTimeInDate(Date targetDate) {
        // Despite the name, the time of day is kept, so this returns an equal copy.
        Calendar c = Calendar.getInstance();
        c.setTime(targetDate);
        return c.getTime();
    }

    /**
     * Get the assigned date shifted by one day.
     *
     * @param targetDate The target date which will be taken.
     * @return The target date plus one day.
     */
    public static Date getLatestTimeInDate(Date targetDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(targetDate);
        // Adds one calendar day without changing the time; across a DST change this can differ
        // from 24 hours.
        c.add(Calendar.DATE, 1);
        return c.getTime();
    }

    public static Date getDateShiftByHour(Date date, int shiftHour) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.HOUR adds hours in the same way as HOUR_OF_DAY, so negative shifts move
        // earlier.
        cal.add(Calendar.HOUR, shiftHour);
        return cal.getTime();
    }

    /**
     * Modify originDate to the date in newDate and the time setting remains the same.
     *
     * @param originDate The original date to be modified.
     * @param newDate The target date.
     * @return The modified date.
     */
    public static Date modifiedDate(Date originDate, Date newDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(newDate);
        int mYear = cal.get(Calendar.YEAR);
        int mMonth = cal.get(Calendar.MONTH);
        int mDay = cal.get(Calendar.DAY_OF_MONTH);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(originDate);
        // Only year, month and day are replaced. Seconds and milliseconds from originDate are
        // kept.
        calendar.set(mYear, mMonth, mDay);
        return calendar.getTime();
    }

    /**
     * Modify originDate to the assigned hour and minute and the date remains the same.
     *
     * @param originDate The original date to be modified.
     * @param time The target time.
     * @return The modified date.
     */
    public static Date modifiedTime(Date originDate, TimeOfDay time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(originDate);
        calendar.set(Calendar.HOUR_OF_DAY, time.getHour());
        // Seconds and milliseconds are not cleared.
        calendar.set(Calendar.MINUTE, time.getMinute());
        return calendar.getTime();
    }

}
