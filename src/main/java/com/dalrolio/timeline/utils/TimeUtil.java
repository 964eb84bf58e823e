/*
 * Turns a millisecond timestamp into a display label. Under a minute old gives one localized
 * string. Up to a day old gives a count of minutes or hours followed by a localized suffix.
 * Anything older gives an absolute "yyyy-MM-dd HH:mm" date.
 */
package com.dalrolio.timeline.utils;

import com.dalrolio.chatservice.model.LanguageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    public static final long YEAR = 1000L * 60 * 60 * 24 * 365;
    public static final long SEASON = 1000L * 60 * 60 * 24 * 30 * 3;
    public static final long MONTH = 1000L * 60 * 60 * 24 * 30;
    public static final long WEEK = 1000L * 60 * 60 * 24 * 7;
    public static final long DAY = 1000L * 60 * 60 * 24;
    public static final long HOUR = 1000L * 60 * 60;
    public static final long MINUTE = 1000L * 60;
    public static final long SECOND = 1000L;

    /**
     * These 31-day-month constants, not the public ones above, set the thresholds in
     * getTimeFormatText.
     */
    private static final long year = 1000L * 60 * 60 * 24 * 31 * 12;
    private static final long month = 1000L * 60 * 60 * 24 * 31;
    private static final long day = 1000L * 60 * 60 * 24;
    private static final long hour = 1000L * 60 * 60;
    private static final long minute = 1000L * 60;

    public static String getTimeFormatText(long date) {
        // The comparisons are strict and in milliseconds. For example, 90 minutes gives diff
        // 5,400,000, which is above hour, so r is 1. Exactly 60,000 ms, or a future date with a
        // negative diff, falls through to the last string.
        long diff = System.currentTimeMillis() - date;
        long r = 0;
        if (diff > year) {
            r = diff / year;
            return getTimeFormatChat(date);
        }
        if (diff > month) {
            r = diff / month;
            return getTimeFormatChat(date);
        }

        if (diff > day) {
            r = diff / day;
            return getTimeFormatChat(date);
        }
        if (diff > hour) {
            r = diff / hour;
            return r + LanguageManager.getLangByKey("112137");
        }
        if (diff > minute) {
            r = diff / minute;
            return r + LanguageManager.getLangByKey("112137");
        }
        return LanguageManager.getLangByKey("112136");
    }


    /**
     * 格式化时间为 yyyy-MM-dd HH:mm
     *
     * @param time 时间
     */
    public static String getTimeFormatChat(long time) {
        // A zero or negative time shows "--". A new formatter is created on each call and uses the
        // default locale and time zone.
        if (time <= 0) {
            return "--";
        }
        Date date = new Date();
        date.setTime(time);
        SimpleDateFormat timeFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm", Locale.getDefault());
        return timeFormat.format(date);
    }
}
