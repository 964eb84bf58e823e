package com.dalrolio.timeline.manager;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events of the timeline (urlPath, topicId, themeId, event, ...), written to the log.
 */
public class TimeLineDot {
    private static final String TAG = "TimeLineDot";

    public static void dot(Map<String, String> params) {
        SDKLog.d(TAG, new JSONObject(params).toString());
    }

    public static void dot(String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        dot(params);
    }
}
