package org.cocos2dx.ext;

import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the game's BI event sink (CppCallJava.sendBiEvent): events go to the log.
 */
public class CppCallJava {
    private static final String TAG = "CppCallJava";

    public static void sendBiEvent(String event, HashMap<String, Object> params) {
        Log.i(TAG, "BI event " + event + ": " + params);
    }
}
