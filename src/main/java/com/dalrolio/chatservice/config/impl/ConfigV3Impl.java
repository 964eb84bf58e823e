/*
 * Fetches configuration from a list of candidate URLs with retries and applies it through
 * parseConfig. Each of up to ten rounds tries the URLs in order, and the first non-empty data that
 * parses ends both loops. Each attempt is posted to native code, and the latest uploadParams are
 * reported after the second round and when all rounds fail.
 */
package com.dalrolio.chatservice.config.impl;

import com.dalrolio.chatservice.chatui.log.LogReportManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.controller.ChatDot;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.chatservice.ndk.ECGNativeJniWrapper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * v3版本的config接口获取类
 */

class ConfigV3Impl extends BaseConfigImpl {

    private static final String TAG = "ConfigV3Impl";
    private static final int MAX_RETRY_COUNT = 10;
    private static final int RETRY_TIME = 3;
    private static final int UPLOAD_ERROR_COUNT = 1;

    /**
     * Running attempt number across rounds and URLs, used only in the log line.
     */
    private int count = 1;
    private String[] urls;

    ConfigV3Impl(String[] urls) {
        super(null);
        // An empty array means no attempts: each round only sleeps, and the result is false.
        this.urls = urls == null ? new String[0] : urls;
    }

    @Override
    public void initConfig() {
        boolean isSucceed = false;
        // 成功后结束全部重试
        retryLoop:
        for (int retryCount = 0; retryCount < MAX_RETRY_COUNT; retryCount++) {
            try {
                for (int index = 0; index < urls.length; index++) {
                    SDKLog.d(TAG,"init retryCount:" + count++ +", url:" + urls[index]);
                    // Must come before queryConfig, because getQueryUrl reads url.
                    setUrl(urls[index]);
                    isSucceed = isSuccess(queryConfig());
                    HashMap<String, Object> params = new HashMap<>();
                    try {
                        params.put("time", TimeManager.getInstance().getCurrentTimeMS());
                        params.put("isInitSuccess", isSucceed);
                        params.put("configUrl", urls[index]);
                    } catch (Exception e) {

                    } finally {
                        // finally posts the event even if filling params fails.
                        ECGNativeJniWrapper.postChatEventToNative("ECGChatV3ConfigInit", params);
                    }
                    if (isSucceed) {
                        break retryLoop;
                    } else {
                        dot(retryCount, urls[index]);
                    }
                }
                // retryCount 1 is the second round, so one interim report goes out after two
                // failed rounds.
                if (retryCount == UPLOAD_ERROR_COUNT) {
                    uploadError(false);
                }
                // Sleeps 3000 ms after every failed round, including the last.
                Thread.sleep(RETRY_TIME * 1000);
            } catch (Exception e) {
                SDKLog.e(TAG, "err:", e);
            }
        }
        if (!isSucceed) {
            uploadError(true);
        }
        ConfigManager.getInstance().setInitResult(isSucceed);
    }

    private boolean isSuccess(JSONObject result) {
        // Null or empty data fails without calling parseConfig.
        return result == null || result.length() == 0 ? false : parseConfig(result);
    }

    private void dot(int index, String url) {
        try {
            // Only a first-round failure on the first entry of ConfigManager.URLS is dotted, with
            // that attempt's errCode.
            if (index == 0
                    && ConfigManager.URLS[0].equals(url)) {
                ChatDot.chatDotGlobalConfig(errCode);
            }
        } catch (Exception e) {

        }
    }

    private void uploadError(boolean isRetryEnd) {
        try {
            // Still null if no query has run, as with empty urls.
            if (uploadParams == null) {
                return;
            }
            JSONObject result = new JSONObject();
            JSONObject errorInfo = uploadParams;
            if (isRetryEnd) {
                errorInfo.put("retryEnd", 1);
            }
            result.put("ecgswitch", errorInfo);
            SDKLog.d(TAG, "uploadError:" + result.toString());
            LogReportManager.reportError(result);
        } catch (Exception e) {
            SDKLog.e(TAG, "uploadError err:", e);
        }
    }


}
