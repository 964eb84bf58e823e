package com.tencent.bugly.crashreport;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Bugly's crash log (a service no registry serves): the lines that a crash report
 * would carry are kept in this process, as "level/tag: text", and go to the Android log.
 */
public class BuglyLog {
    public static final List<String> LINES = new ArrayList<>();

    public static void v(String tag, String text) {
        add(Log.VERBOSE, "V", tag, text);
    }

    public static void d(String tag, String text) {
        add(Log.DEBUG, "D", tag, text);
    }

    public static void i(String tag, String text) {
        add(Log.INFO, "I", tag, text);
    }

    public static void w(String tag, String text) {
        add(Log.WARN, "W", tag, text);
    }

    public static void e(String tag, String text) {
        add(Log.ERROR, "E", tag, text);
    }

    private static synchronized void add(int priority, String level, String tag, String text) {
        LINES.add(level + "/" + tag + ": " + text);
        Log.println(priority, tag, text);
    }
}
