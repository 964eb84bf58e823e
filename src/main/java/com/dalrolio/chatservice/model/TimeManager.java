package com.dalrolio.chatservice.model;

import com.dalrolio.chatservice.model.ntptime.TrueTime;

/**
 * Server time: the NTP time once TrueTime has synced, else the device clock.
 */
public class TimeManager {
    private static TimeManager instance;

    public static synchronized TimeManager getInstance() {
        if (instance == null) {
            instance = new TimeManager();
        }
        return instance;
    }

    public long getCurrentTimeMS() {
        return TrueTime.isInitialized() ? TrueTime.now().getTime() : System.currentTimeMillis();
    }

    /**
     * Seconds.
     */
    public int getCurrentTime() {
        return (int) (getCurrentTimeMS() / 1000);
    }

    /**
     * A time the game gives in seconds becomes milliseconds; one already in milliseconds stays.
     */
    public static long getTimeInMS(long time) {
        return time > 0 && time < 100000000000L ? time * 1000 : time;
    }

    /**
     * A ban's remaining seconds as "h:mm:ss" (or "m:ss" under an hour).
     */
    public static String getBannerTime(int seconds) {
        int s = Math.max(seconds, 0);
        int h = s / 3600;
        int m = s % 3600 / 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s % 60) : String.format("%d:%02d", m, s % 60);
    }
}
