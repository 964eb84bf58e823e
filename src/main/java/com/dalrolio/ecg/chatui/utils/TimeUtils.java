/*
 * Formats a message timestamp as a chat label, using a shorter pattern the closer it is to now, in
 * the device's default time zone and locale.
 */
package com.dalrolio.ecg.chatui.utils;

import com.dalrolio.chatservice.chatui.time.TimeHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Chat time label: "HH:mm" today, "MM-dd HH:mm" earlier this year, else "yyyy-MM-dd HH:mm".
     */
    public static String getTimeToShow(long timeMs) {
        long now = System.currentTimeMillis();
        String pattern;
        // Same day is checked first: a time from today gives e.g. "14:05", and an earlier day this
        // year gives "03-14 14:05".
        if (TimeHelper.isSameDay(timeMs, now)) {
            pattern = "HH:mm";
        } else if (getYear(timeMs) == getYear(now)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "yyyy-MM-dd HH:mm";
        }
        // A new SimpleDateFormat per call, since instances of that class aren't safe to share
        // across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMs));
    }

    private static int getYear(long timeMs) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMs);
        return calendar.get(Calendar.YEAR);
    }
}
