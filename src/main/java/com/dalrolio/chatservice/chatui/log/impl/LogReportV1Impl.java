/*
 * Posts error and chat reports as JSON to the URL given at construction, through the shared client
 * from HttpManager. The three-argument reportError builds a nested object with getParam and hands
 * it to the JSON overload, which reportChat also calls with its object unchanged; that overload
 * enqueues the POST and returns at once. Failures at any step, including network errors, are only
 * logged and never passed back to the caller.
 */
package com.dalrolio.chatservice.chatui.log.impl;

import android.util.Log;

import com.dalrolio.chatservice.chatui.http.HttpManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志上报V1实现
 *
 */
public class LogReportV1Impl implements LogReportInterface {

    private static final String TAG = "LogReportV1Impl";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private String mUrl;

    LogReportV1Impl(String url) {
        mUrl = url;
    }

    @Override
    public void reportError(String errorKey, String msg, JSONObject data) {
        try {
            // Example: errorKey "E1", msg "m" and data d become {"E1":{"url":"m","param":d}}
            // before being posted.
            JSONObject params = getParam(errorKey, msg, data);
            reportError(params);
        } catch (Exception e) {
            Log.e(TAG, "reportError error:", e);
        }
    }

    @Override
    public void reportError(JSONObject params) {
        try {
            RequestBody body = RequestBody.create(JSON, params.toString());
            Request request = new Request.Builder().url(mUrl).post(body).build();
            OkHttpClient client = HttpManager.getInstance().getHttpClient();
            // enqueue returns immediately; the callbacks run later on the client's own thread, so
            // callers never wait on the network.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "reportError:onFailure." + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Log.d(TAG, "reportError:onResponse.response.code:" + response.code());
                    // The body is never read, so closing the response here is what releases its
                    // connection.
                    response.close();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "reportError error:", e);
        }
    }

    @Override
    public void reportChat(JSONObject params) {
        SDKLog.d(TAG, "reportChat");
        reportError(params);
    }

    private JSONObject getParam(String errorKey, String msg, JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            // If put throws, for example on a null errorKey, the error is logged and the
            // still-empty object is returned and posted anyway.
            result.put(errorKey, getParam(msg, data));
        } catch (Exception e) {
            Log.e(TAG, "getParam error:", e);
        }
        return result;
    }

    private JSONObject getParam(String msg, JSONObject data) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("url", msg);
        result.put("param", data);
        return result;
    }

}
