/*
 * Thin static wrapper over one private SharedPreferences file, opened again on every call, for
 * reading and writing string and int values by key.
 */
package com.dalrolio.optc.log;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefrenceUtil {

    private static final String FILE_NAME = "optc_log_pref";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSP(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // getString right after sees the new value.
        getSP(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        // Android's getInt throws ClassCastException if the key holds a non-int value, such as one
        // saved by putString.
        return getSP(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getSP(context).edit().putInt(key, value).apply();
    }
}
