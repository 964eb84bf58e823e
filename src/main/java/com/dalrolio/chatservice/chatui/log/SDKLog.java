/*
 * Filters log output by one process-wide threshold: d, i and e all pass their priority to print,
 * which drops anything below sLevel and otherwise writes through Log.println.
 */
package com.dalrolio.chatservice.chatui.log;

import android.util.Log;

/**
 * Log wrapper: prints only priorities (android.util.Log levels) at or above the level that the
 * config sets ("androidLogLevel", 7 when absent).
 */
public class SDKLog {

    /**
     * Log.ASSERT (7) is above DEBUG, INFO and ERROR, so nothing prints until setLevel lowers it.
     */
    private static volatile int sLevel = Log.ASSERT;

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static int getLevel() {
        return sLevel;
    }

    public static void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        print(Log.DEBUG, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    private static void print(int priority, String tag, String msg, Throwable tr) {
        // With sLevel at 6 (ERROR), d (3) and i (4) return here and only e prints.
        if (priority < sLevel) {
            return;
        }
        Log.println(priority, tag, tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr));
    }
}
