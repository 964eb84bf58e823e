package org.dalvaria.util;

/**
 * Stand-in for the game's CommonUtil: the count of started activities, so whether the app is in
 * the foreground.
 */
public class CommonUtil {
    public static int APP_COUNT = 0;

    public static boolean isAppInForeground() {
        return APP_COUNT > 0;
    }
}
