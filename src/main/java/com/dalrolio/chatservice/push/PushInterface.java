/*
 * Reports this device's push-notification registration by POSTing a JSON body to a URL chosen at
 * creation. Each public upload method builds its payload with getPushInfo or getBaiduPushInfo.
 * Both start from a shared base of app id, the current user's server and user id, and the
 * alliance-push setting, then add provider fields and record them in PushInfoCache. upload then
 * sends the object asynchronously through the shared OkHttp client and only logs the result.
 * Factory.create returns a PushV1Impl bound to the given URL.
 */
package com.dalrolio.chatservice.push;

import android.util.Log;

import com.dalrolio.chatservice.chatui.http.HttpManager;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.net.WebSocketManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public interface PushInterface {

    void uploadBaiduPush(String baiduUserId, String baiduChannelId, String reason);

    void uploadGoogleGcmPush(String token, String reason);

    void uploadGoogleFcmPush(String token, String reason);

    void uploadAmazonPush(String token, String reason);

    class Factory {
        public static PushInterface create(String url) {
            return new PushV1Impl(url);
        }
    }

    class PushV1Impl implements PushInterface {
        private final static String TAG = "PushV1Impl";
        private final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        private String url;

        PushV1Impl(String url) {
            this.url = url;
        }

        @Override
        public void uploadBaiduPush(String baiduUserId, String baiduChannelId, String reason) {
            upload(getBaiduPushInfo(baiduUserId, baiduChannelId, reason));
        }

        @Override
        public void uploadGoogleGcmPush(String token, String reason) {
            upload(getPushInfo(token, "googleGcm", reason));
        }

        @Override
        public void uploadGoogleFcmPush(String token, String reason) {
            upload(getPushInfo(token, "googleFcm", reason));
        }

        @Override
        public void uploadAmazonPush(String token, String reason) {
            upload(getPushInfo(token, "amazon", reason));
        }

        /**
         * 上传push到服务器
         */
        private void upload(JSONObject info) {
            // The shown builders always return an object, so this only guards against a null
            // passed in some other way.
            if (info == null) {
                return;
            }
            try {
                Log.d(TAG, "params:" + info);
                RequestBody body = RequestBody.create(JSON, info.toString());
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
                // enqueue runs the call on the client's own threads, so upload returns before any
                // answer arrives, and a failed send is logged but never retried.
                HttpManager.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "PushInterface#upload:onFailure", e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        Log.d(TAG, "PushInterface#upload:onResponse" + response.code());
                        // Closing the response frees its connection for reuse by the shared
                        // client; the body is never read.
                        response.close();
                    }
                });
            } catch (Exception e) {
                // Catches errors raised while building the request, such as an invalid url
                // rejected by Request.Builder.url, so a bad URL never reaches the caller.
                Log.e(TAG, "upload push info error:", e);
            }
        }


        /**
         * 获取gcm/fcm/amazon push数据
         */
        private JSONObject getPushInfo(String token, String cloud, String reason) {
            JSONObject pushInfo = getPushInfo();
            try {
                // The key is spelled platForm, and that exact spelling is what gets sent.
                pushInfo.put("platForm", cloud);
                pushInfo.put("token", token);
                pushInfo.put("reason", reason);

                // Caching runs only after all three puts succeed; if one throws, the cache step is
                // skipped but the partly filled object is still returned and uploaded.
                PushInfoCache.getInstance().cache(cloud, token, reason);

            } catch (Exception ex) {

            }
            return pushInfo;
        }

        /**
         * 获取Baidu push数据
         */
        private JSONObject getBaiduPushInfo(String userId, String channelId, String reason) {
            JSONObject pushInfo = getPushInfo();
            try {
                pushInfo.put("platForm", "baidu");
                pushInfo.put("baiduUserId", userId);
                pushInfo.put("baiduChannelId", channelId);
                pushInfo.put("reason", reason);

                // Baidu caches the user id and channel id as separate values instead of a single
                // token.
                PushInfoCache.getInstance().cache("baidu", userId, channelId, reason);
            } catch (Exception ex) {

            }
            return pushInfo;
        }

        private JSONObject getPushInfo() {
            JSONObject result = new JSONObject();
            try {
                result.put("appId", WebSocketManager.getAppId());

                UserInfo userInfo;
                // With no current user, serverId and userId are left out, so the payload carries
                // only appId, isAlliancePush and the provider fields.
                if ((userInfo = UserManager.getInstance().getCurrentUser()) != null) {
                    result.put("serverId", userInfo.serverId);
                    result.put("userId", userInfo.uid);
                }
                result.put("isAlliancePush", ConfigManager.getInstance().getUserSetting().isAlliancePush());
            } catch (Exception ex) {

            }
            return result;
        }
    }

}
