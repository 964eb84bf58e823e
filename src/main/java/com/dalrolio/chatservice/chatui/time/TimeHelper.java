package com.dalrolio.chatservice.chatui.time;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Day and duration rules. Times are in milliseconds.
 */
public class TimeHelper {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * "HH:mm:ss", hours not capped: 90061000 ms gives "25:01:01".
     */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Number of the local calendar day of a time (days since 1970-01-01 in the default zone).
     */
    public static int getDate(long timeMs) {
        return (int) Math.floorDiv(timeMs + TimeZone.getDefault().getOffset(timeMs), DAY_MS);
    }

    public static boolean isSameDay(long timeMs1, long timeMs2) {
        return getDate(timeMs1) == getDate(timeMs2);
    }
}
