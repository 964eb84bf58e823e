/*
 * Adapts the OkHttpUtils Callback to the backend's JSON replies. The raw body is read as a string,
 * and a "code" of 0 counts as success. Every transport error, nonzero code or unparsable body
 * becomes onFailed, and onFinish follows on each path.
 */
package com.dalrolio.timeline.manager;

import com.dalrolio.optc.log.LogUtil;
import com.dalrolio.optc.log.http.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TimelineCallback extends Callback<String> {

    private static final String TAG = "TimelineCallback";
    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        // Consumes the body stream, which can be read only once.
        return response.body().string();
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtil.e(TAG, "onError exception : "+e.getMessage());
        // Passes the id argument as errorCode, whereas failures reported by the server always use
        // -1.
        onFailed(id, e.getMessage());
        onFinish();
    }

    @Override
    public void onResponse(String body, int id) {
            LogUtil.d(TAG, "onResponse : "+body );
            try {
                JSONObject jsonObject = new JSONObject(body);
                // optInt returns 0 when "code" is missing, so a reply without it counts as
                // success. Example: {"code":3} calls onFailed(-1, "3").
                int code = jsonObject.optInt("code");
                if(code == 0){
                    onSuccess(body);
                } else {
                    onFailed(-1, jsonObject.optString("code"));
                    LogUtil.e(TAG,"onResponse error code = "+code);
                }
                onFinish();
            } catch (JSONException e) {
                e.printStackTrace();
                onFailed(-1, e.getMessage());
                onFinish();
            }
    }

    public abstract void onSuccess(String bodyJson);

    public abstract void onFailed(int errorCode, String msgJson);

    public abstract void onFinish();
}
