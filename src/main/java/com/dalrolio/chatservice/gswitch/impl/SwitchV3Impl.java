/*
 * Retries the switch query over a list of URLs. Each of up to ten rounds tries every URL in order
 * and stops at the first non-empty data object, sleeping three seconds after a failed round,
 * including the last. Failures are reported once after the second failed round and again, marked
 * as final, after all rounds fail. The result and success flag are then handed to
 * SwitchManager.initChat(JSONObject, boolean). With the three-URL list this comes to at most 30
 * requests and 30 seconds of sleep on the calling thread.
 */
package com.dalrolio.chatservice.gswitch.impl;

import com.dalrolio.chatservice.chatui.log.LogReportManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.controller.ChatDot;
import com.dalrolio.chatservice.gswitch.SwitchManager;

import org.json.JSONObject;

class SwitchV3Impl extends BaseSwitchImpl {
    private static final int RETRY_TIME = 3;
    private static final int UPLOAD_ERROR_COUNT = 1;
    private static final String TAG = "SwitchV3Impl";
    private static final int MAX_RETRY_COUNT = 10;
    /**
     * Attempt counter used only for logging. It keeps growing across init calls on the same
     * instance.
     */
    private int count;
    private String[] urls;

    SwitchV3Impl(String[] urls) {
        // The array needs at least one URL, or urls[0] throws.
        super(urls[0]);
        this.urls = urls;
    }

    @Override
    public void init() {
        JSONObject result = null;
        int i;
        boolean isSuccess = false;
        for (i = 0; i < MAX_RETRY_COUNT; i++) {
            try {
                for (int j = 0; j < urls.length; j++) {
                    SDKLog.d(TAG, "init retryCount:" + ++count + ", url:" + urls[j]);
                    setUrl(urls[j]);
                    result = querySwitch();
                    isSuccess = isSuccess(result);
                    if (isSuccess) {
                        break;
                    } else {
                        dot(i, urls[j]);
                    }
                }
                if (isSuccess) {
                    break;
                }
                // i is zero-based, so this fires after the second round fails.
                if (i == UPLOAD_ERROR_COUNT) {
                    uploadError(false);
                }
                Thread.sleep(1000 * RETRY_TIME);
            } catch (Exception e) {
                SDKLog.e(TAG, "err:", e);
            }
        }

        if (!isSuccess) {
            uploadError(true);
        }
        SwitchManager.initChat(result, isSuccess);
    }

    private boolean isSuccess(JSONObject result) {
        // An empty data object counts as a failure, the same as null.
        return result != null && result.length() != 0;
    }

    private void dot(int count, String url) {
        try {
            // Only a failure in the first round against the first URL of SwitchManager.URLS is
            // counted, using the errCode that attempt left.
            if (count == 0 && SwitchManager.URLS[0].equals(url)) {
                ChatDot.chatDotSwitch(errCode);
            }
        } catch (Exception e) {

        }
    }

    // 上报失败的请求参数
    private void uploadError(boolean lastError) {
        try {
            if (uploadParams == null) {
                return;
            }
            JSONObject switchObject = new JSONObject();
            // Writes into the last query's uploadParams itself, so the url and retryEnd markers
            // stay in that object.
            JSONObject obj = uploadParams;
            obj.put("url", getUrl());

            // 标识最后一次接口失败
            if (lastError) {
                obj.put("retryEnd", 1);
            }
            switchObject.put("ecgswitch", obj);
            SDKLog.d(TAG, "uploadError:" + switchObject.toString());
            LogReportManager.reportError(switchObject);
        } catch (Exception e) {
            SDKLog.e(TAG, "uploadError err:", e);
        }
    }

}
