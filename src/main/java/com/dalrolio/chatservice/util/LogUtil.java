package com.dalrolio.chatservice.util;

import android.util.Log;

import com.dalrolio.chatservice.chatui.log.SDKLog;

/**
 * Debug printing and usage tracking of the chat.
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    /**
     * Prints the calling method's name and the values, e.g. "send: a, 1", at the given
     * android.util.Log priority when SDKLog's level lets it through.
     */
    public static void printVariablesWithFuctionName(int level, String tag, Object... values) {
        if (level < SDKLog.getLevel()) {
            return;
        }
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StringBuilder sb = new StringBuilder(stack.length > 1 ? stack[1].getMethodName() : "").append(':');
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                sb.append(i == 0 ? " " : ", ").append(values[i]);
            }
        }
        Log.println(level, tag, sb.toString());
    }

    public static void printException(Exception e) {
        SDKLog.e(TAG, "exception:", e);
    }

    public static void trackAction(String action) {
        track("action", action);
    }

    public static void trackPageView(String page) {
        track("pageView", page);
    }

    public static void trackNearby(String action) {
        track("nearby", action);
    }

    public static void trackATplayers(String action) {
        track("atPlayers", action);
    }

    private static void track(String category, String name) {
        SDKLog.i(TAG, "track " + category + ":" + name);
    }
}
