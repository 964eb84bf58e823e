package com.dalrolio.chatservice.config;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "autoTranslate" section of the config: how many messages are translated on their own, in
 * which channels and for which post types.
 */
public class AutoTranslateConfig {

    private int historyCount;
    private int chatViewCount;
    private int maxRequestCount;
    private int[] channelTypeArray;
    private int[] postArray;

    /**
     * Returns null when the config has no "autoTranslate" section, so auto-translation stays off.
     */
    public static AutoTranslateConfig parse(JSONObject object) {
        JSONObject json = object.optJSONObject("autoTranslate");
        if (json == null) {
            return null;
        }
        AutoTranslateConfig config = new AutoTranslateConfig();
        config.historyCount = json.optInt("historyCount");
        config.chatViewCount = json.optInt("chatViewCount");
        config.maxRequestCount = json.optInt("maxRequestCount");
        config.channelTypeArray = toIntArray(json.optJSONArray("channelTypeArray"));
        config.postArray = toIntArray(json.optJSONArray("postArray"));
        return config;
    }

    private static int[] toIntArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        int[] result = new int[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.optInt(i);
        }
        return result;
    }

    public int getHistoryCount() {
        return historyCount;
    }

    public int getChatViewCount() {
        return chatViewCount;
    }

    public int getMaxRequestCount() {
        return maxRequestCount;
    }

    public int[] getChannelTypeArray() {
        return channelTypeArray;
    }

    public int[] getPostArray() {
        return postArray;
    }
}
