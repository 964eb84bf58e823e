/*
 * Remembers, for each push cloud name, the latest registration data in one process-wide map, and
 * each new cache call for a cloud replaces the earlier one. Token clouds store [token, reason],
 * while clouds with a user and channel id store [userId, channelId, reason].
 */
package com.dalrolio.chatservice.push;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last push registration that was uploaded for each cloud ("googleFcm", "googleGcm",
 * "amazon", "baidu").
 */
public class PushInfoCache {
    private static final String TAG = "PushInfoCache";

    private final Map<String, String[]> mInfo = new HashMap<>();

    private static class Instance {
        public static final PushInfoCache instance = new PushInfoCache();
    }

    public static PushInfoCache getInstance() {
        return Instance.instance;
    }

    private PushInfoCache() {
    }

    /**
     * Both cache methods are synchronized because the HashMap is shared across threads and is not
     * thread-safe on its own.
     */
    public synchronized void cache(String cloud, String token, String reason) {
        SDKLog.d(TAG, "cache " + cloud + ", reason:" + reason);
        mInfo.put(cloud, new String[]{token, reason});
    }

    public synchronized void cache(String cloud, String userId, String channelId, String reason) {
        SDKLog.d(TAG, "cache " + cloud + ", reason:" + reason);
        mInfo.put(cloud, new String[]{userId, channelId, reason});
    }
}
