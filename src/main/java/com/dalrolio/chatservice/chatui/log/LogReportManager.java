/*
 * Sends error reports and message-click reports to the log server at URL. Each call creates a
 * LogReportInterface for the current URL.
 */
package com.dalrolio.chatservice.chatui.log;

import com.dalrolio.chatservice.chatui.log.impl.LogReportInterface;

import org.json.JSONObject;

/**
 * Sends error and click reports to the log server at URL.
 */
public class LogReportManager {

    private static final String TAG = "LogReportManager";

    /**
     * Public and mutable, and read on every report, so a new value applies to later reports.
     */
    public static String URL = "https://chat-log.example/api/v1/log";

    public static void reportError(JSONObject params) {
        // Errors from this call are not caught here, unlike in reportClick.
        LogReportInterface.Factory.create(URL).reportError(params);
    }

    /**
     * Example: param "p" gives {"messageClick":"p"}.
     */
    public static void reportClick(String param) {
        try {
            JSONObject json = new JSONObject();
            json.put("messageClick", param);
            // A JSON or send error is logged, not thrown.
            LogReportInterface.Factory.create(URL).reportChat(json);
        } catch (Exception e) {
            SDKLog.e(TAG, "reportClick err:", e);
        }
    }
}
