/*
 * Contract for reporting errors and chat events; Factory.create always returns the V1
 * implementation bound to the given url.
 */
package com.dalrolio.chatservice.chatui.log.impl;

import org.json.JSONObject;

public interface LogReportInterface {

    void reportError(String errorKey, String msg, JSONObject data);

    void reportError(JSONObject params);

    void reportChat(JSONObject params);

    class Factory {
        public static LogReportInterface create(String url) {
            return new LogReportV1Impl(url);
        }
    }
}
