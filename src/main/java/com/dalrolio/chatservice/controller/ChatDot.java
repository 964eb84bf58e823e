/*
 * Records start-up timings and error codes and posts each one as a JSON event through the game's
 * postEventlog JNI method. clearTime begins a run by emptying the per-method times and restarting
 * the clock. dotMethodCostTime then stores each elapsed time under its method name, and
 * initTimeDot sends the total together with every stored time in one event. The times are static
 * state held in a concurrent map, so any thread may record them. Each event carries a chatDotTag
 * key, and each public method catches its own exceptions, so a failed event is only logged.
 */
package com.dalrolio.chatservice.controller;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Dots (BI events) of the chat service start-up, posted to the game's event log.
 */
public class ChatDot {
    private static final String TAG = "ChatDot";
    private static final String DOT_TAG = "ECGChatInit";

    /**
     * Zero until clearTime first runs, so initTimeDot measures its total from whatever clearTime
     * last set.
     */
    private static volatile long sInitStartTime;
    private static final Map<String, Long> sCostTimes = new ConcurrentHashMap<>();

    /**
     * Starts a new init: the recorded times are cleared and the clock restarts.
     */
    public static void clearTime() {
        sCostTimes.clear();
        sInitStartTime = System.currentTimeMillis();
    }

    public static void dotMethodCostTime(String method, long startTime) {
        // A start of 1000 with a current time of 1250 stores 250; calling again with the same
        // method name replaces the earlier time.
        sCostTimes.put(method, System.currentTimeMillis() - startTime);
    }

    /**
     * One dot with the whole init time and the times recorded since clearTime.
     */
    public static void initTimeDot() {
        try {
            JSONObject json = new JSONObject();
            json.put("chatDotTag", "initTime");
            json.put("costTime", System.currentTimeMillis() - sInitStartTime);
            // Method names become top-level keys beside chatDotTag and costTime, so a method
            // stored under either of those names would replace that value.
            for (Map.Entry<String, Long> entry : sCostTimes.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            dot(json);
        } catch (Exception e) {
            SDKLog.e(TAG, "initTimeDot", e);
        }
    }

    public static void chatDotSwitch(int errCode) {
        dotError("switchError", errCode);
    }

    public static void chatDotGlobalConfig(int errCode) {
        dotError("configError", errCode);
    }

    public static void userLanguageEmpty(JSONObject request) {
        try {
            JSONObject json = new JSONObject();
            json.put("chatDotTag", "userLanguageEmpty");
            json.put("request", request);
            dot(json);
        } catch (Exception e) {
            SDKLog.e(TAG, "userLanguageEmpty", e);
        }
    }

    private static void dotError(String tag, int errCode) {
        try {
            JSONObject json = new JSONObject();
            json.put("chatDotTag", tag);
            json.put("errorCode", errCode);
            dot(json);
        } catch (Exception e) {
            SDKLog.e(TAG, tag, e);
        }
    }

    private static void dot(JSONObject json) {
        String result = json.toString();
        SDKLog.d(TAG, "chat dot:" + result);
        // The game receives two arguments: the event tag and the JSON text.
        JniController.getInstance().excuteJNIVoidMethod("postEventlog", new Object[]{DOT_TAG, result});
    }
}
