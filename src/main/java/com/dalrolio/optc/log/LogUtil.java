/*
 * Static wrappers over Log.d and Log.e that write only while
 * OPTCLogInstance.getInstance().isDebugEnable() returns true, checked on every call.
 */
package com.dalrolio.optc.log;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String msg) {
        if (OPTCLogInstance.getInstance().isDebugEnable()) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (OPTCLogInstance.getInstance().isDebugEnable()) {
            Log.e(tag, msg);
        }
    }
}
