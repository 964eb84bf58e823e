/*
 * Describes what a tap on a message does: a jump type, a URL and an opaque param. gotoWebView
 * fills a placeholder in the URL with parameters from MessageClickManager and opens
 * WebViewActivity. gotoGame hands param to the game and gotoGameWait hands it to
 * MessageClickManager; gotoWebView and gotoGame report the click with param through
 * LogReportManager. parse and toJson use the same three keys.
 */
package com.dalrolio.chatservice.chatui.message;

import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.ChatUIManager;
import com.dalrolio.chatservice.chatui.log.LogReportManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.webview.WebViewActivity;
import com.dalrolio.chatservice.controller.ChatServiceController;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class ClickInfo {

    private static final String TAG = "ClickInfo";

    /**
     * Literal text looked for inside jumpUrl; String.replace swaps every occurrence, and a URL
     * without it passes through unchanged.
     */
    private static final String WEB_VIEW_PARAM = "{WebActivityManager.getUrlParams}";

    protected int jumpType;
    protected String jumpUrl;
    protected String param;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("jumpType", jumpType);
            json.putOpt("jumpUrl", jumpUrl);
            json.putOpt("param", param);
        } catch (Exception e) {
            SDKLog.d(TAG, "toJson err:", e);
        }
        return json;
    }

    public void gotoWebView(Context context) {
        if (TextUtils.isEmpty(jumpUrl)) {
            return;
        }
        String param = MessageClickManager.getInstance().getWebViewParam();
        String url = jumpUrl.replace(WEB_VIEW_PARAM, param);
        SDKLog.d(TAG, "jump web view url:" + url);
        WebViewActivity.showActivity(context, url);
        // The field is named through this because the local param shadows it. The click report
        // therefore carries the stored param, not the web view parameters.
        LogReportManager.reportClick(this.param);
    }

    public void gotoGame(Context context) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        if (ChatUIManager.enableChatUI()) {
            try {
                // The native wrapper class is found by name at runtime and its static method is
                // invoked with a null receiver. Any failure is only logged at debug level, and the
                // click is still reported afterwards.
                Class<?> callClass = Class.forName("com.dalrolio.chatservice.ndk.ECGNativeJniWrapper");
                Method method = callClass.getDeclaredMethod("commonMessageClick", String.class);
                if (method != null) {
                    method.invoke(null, param);
                }
            } catch (Exception e) {
                SDKLog.d(TAG, "commonMessageClick err:", e);
            }
        } else {
            // When the chat UI is disabled, the same "commonMessageClick" action goes through the
            // host controller instead.
            ChatServiceController.doHostAction("commonMessageClick", "", "", param, true);
        }
        LogReportManager.reportClick(param);
    }

    public void gotoGameWait(Context context) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        // This path does not report the click here.
        MessageClickManager.getInstance().handlerGameWaitClick(param);
    }

    @Override
    public String toString() {
        return "ClickInfo{" +
                "jumpType=" + jumpType +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", param='" + param + '\'' +
                '}';
    }

    public static ClickInfo parse(String info) {
        try {
            if (TextUtils.isEmpty(info)) {
                // This exception is caught just below, so an empty string gives null rather than a
                // throw.
                throw new IllegalArgumentException("Json is null!");
            }
            return parse(new JSONObject(info));
        } catch (Exception e) {
            SDKLog.e(TAG, "parse click err:", e);
        }
        return null;
    }

    /**
     * Missing keys become 0 or "" through optInt/optString, so any non-null object yields a
     * ClickInfo. A jumpType of 0 matches neither jump branch in MessageClickSpan, so tapping does
     * nothing.
     */
    public static ClickInfo parse(JSONObject json) {
        try {
            if (json == null) {
                throw new IllegalArgumentException("Click Info is null!");
            }
            ClickInfo click = new ClickInfo();
            click.jumpType = json.optInt("jumpType");
            click.jumpUrl = json.optString("jumpUrl");
            click.param = json.optString("param");
            return click;
        } catch (Exception e) {
        }
        return null;
    }
}
