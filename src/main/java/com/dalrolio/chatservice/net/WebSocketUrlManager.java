package com.dalrolio.chatservice.net;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import org.json.JSONObject;

/**
 * The chat server address from the config: "chatServer": {"url": "ws://host:port/path"}.
 */
public class WebSocketUrlManager {

    private static final String TAG = "WebSocketUrlManager";

    private static volatile String sUrl = "";

    /**
     * A config without a "chatServer" section keeps the address of an earlier config.
     */
    public static void parse(JSONObject config) {
        JSONObject chatServer = config.optJSONObject("chatServer");
        if (chatServer == null) {
            return;
        }
        sUrl = chatServer.optString("url");
        SDKLog.d(TAG, "parse url:" + sUrl);
    }

    public static String getUrl() {
        return sUrl;
    }
}
