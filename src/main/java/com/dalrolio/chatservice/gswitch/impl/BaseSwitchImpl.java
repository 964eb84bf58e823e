/*
 * Builds one switch request from app, device and user data, posts it as JSON to a single URL with
 * the shared OkHttp client, and returns the "data" object of a reply whose body code is 1, or null
 * otherwise. querySwitch fills params and uploadParams and sets errCode as it goes. parseResult
 * reports replies that carry no data to the game as an ECGChatSwitchInitResult event. Subclasses
 * read errCode and uploadParams after each call and may change the target with setUrl between
 * calls. The static get*Info helpers catch their own exceptions and return whatever fields were
 * filled before a failure.
 */
package com.dalrolio.chatservice.gswitch.impl;

import android.os.Build;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.http.HttpManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.controller.ChatDot;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.MailManager;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.ndk.ECGNativeJniAdapter;
import com.dalrolio.chatservice.ndk.ECGNativeJniWrapper;
import com.dalrolio.chatservice.net.WebSocketManager;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class BaseSwitchImpl implements SwitchInterface {
    private static final String TAG = "BaseSwitchImpl";
    private static final String CODE = "code";
    private static final String MESSAGE = "message";
    private static final String DATA = "data";
    /**
     * Body code that marks a usable reply. It is also the value written as errCode and dataIsNull
     * when the reply carries no usable data.
     */
    private static final int RESULT_OK = 1;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Outcome of the last querySwitch call: the HTTP status on success or on an HTTP error, 1 for
     * an empty or rejected body, -2 for no response, 408 for a socket timeout and -1 for any other
     * exception.
     */
    protected int errCode;
    protected JSONObject params;
    /**
     * Per-call record of the request parameters, target URL and failure markers. It is replaced at
     * the start of each querySwitch, so it only describes the latest attempt.
     */
    protected JSONObject uploadParams;
    protected String url;

    BaseSwitchImpl(String url) {
        this.url = url;
    }

    @Override
    public void init() {
        querySwitch();
    }

    protected JSONObject querySwitch() {
        SDKLog.d(TAG, "querySwitch start.");
        try {
            uploadParams = new JSONObject();
            params = getParams();
            uploadParams.put("param", params);

            RequestBody requestBody = RequestBody.create(JSON, params.toString());
            // Stored so an error report built from uploadParams names the URL that was tried.
            uploadParams.put("url", url);
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            // execute() runs the call on the current thread and waits for the reply or a client
            // timeout.
            Response response = HttpManager.getInstance().getHttpClient().newCall(request).execute();
            try {
                return parseResult(response);
            } finally {
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "querySwitch error:", e);
            try {
                // Exceptions from the request and from parseResult both land here. This includes
                // JSON errors, such as a reply without "code" or "data"; these count as -1 and
                // post no event.
                if (e instanceof SocketTimeoutException) {
                    errCode = 408;
                } else {
                    errCode = -1;
                }
                uploadParams.put("errorCode", -1);
            } catch (Exception ex) {

            }
        }

        return null;
    }

    protected String getUrl() {
        return url;
    }

    protected void setUrl(String url) {
        this.url = url;
    }

    /**
     * Each branch that yields no data sets errCode and an error text and then falls through to the
     * event post below; only the body-code-1 branch returns early. For example, HTTP 200 with
     * {"code":1,"data":{"a":true}} gives errCode 200 and returns {"a":true}. HTTP 503 gives
     * errCode 503 and httpStatusCode 503, with the status message as the error.
     */
    private JSONObject parseResult(Response response) throws Exception {
        String errMsg;
        if (response == null) {
            errCode = -2;
            uploadParams.put("errorCode", -2);
            errMsg = "response is null";
        } else if (response.isSuccessful()) {
            if (response.body() == null) {
                errCode = RESULT_OK;
                uploadParams.put("dataIsNull", RESULT_OK);
                errMsg = "response.body is null";
            } else {
                // string() consumes the body, so it is read only once here.
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    errCode = RESULT_OK;
                    uploadParams.put("dataIsNull", 1);
                    errMsg = "response.body().string() is empty";
                } else {
                    SDKLog.d(TAG, "result:" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt(CODE) == RESULT_OK) {
                        errCode = response.code();
                        return jsonObject.getJSONObject(DATA);
                    } else {
                        errCode = RESULT_OK;
                        uploadParams.put("dataIsNull", RESULT_OK);
                        errMsg = "body code is not RESULT_OK";
                    }
                }
            }
        } else {
            errCode = response.code();
            uploadParams.put("httpStatusCode", response.code());
            errMsg = response.message();
        }

        // A failure while posting the event is ignored, so the method still returns null.
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("time", TimeManager.getInstance().getCurrentTimeMS());
            params.put("url", getUrl());
            params.put("errorCode", errCode);
            params.put("error", errMsg);
            ECGNativeJniWrapper.postChatEventToNative("ECGChatSwitchInitResult", params);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * If there is no current user, reading user.lang throws, the catch handles it, and an empty
     * object is returned.
     */
    public static JSONObject getParams() {
        JSONObject result = new JSONObject();
        try {
            UserInfo user = UserManager.getInstance().getCurrentUser();
            // The user's own language is used when set; otherwise the game's configured language
            // is used.
            String lang = TextUtils.isEmpty(user.lang) ? ConfigManager.getInstance().gameLang : user.lang;

            SDKLog.d(TAG, "allianceId:"+user.allianceId);
            result.put("appInfo", getAppInfo());
            result.put("deviceInfo", getDeviceInfo());
            result.put("userInfo", getUserInfo(user, lang));
            result.put("version", 1);
            // Runs after the fields are added, so the empty-language record receives the full
            // request.
            if (TextUtils.isEmpty(lang)) {
                // dot 空次数统计
                ChatDot.userLanguageEmpty(result);
            }

        } catch (Exception e) {

        }
        return result;
    }


    public static JSONObject getAppInfo() {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("appId", WebSocketManager.getAppId());
            deviceInfo.put("appName", ChatServiceController.getApplicationName());
            deviceInfo.put("appVersion", ChatServiceController.getApplicationVersionName());
            deviceInfo.put("appPackageName", ChatServiceController.getPackageName());
            // The version code is sent as text.
            deviceInfo.put("buildVersion", String.valueOf(ChatServiceController.getApplicationVersionCode()));
        } catch (Exception e) {

        }
        return deviceInfo;
    }

    public static JSONObject getDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();
        try {
            // System language and region come from the default Locale.
            deviceInfo.put("systemLang", Locale.getDefault().getLanguage());
            deviceInfo.put("systemArea", Locale.getDefault().getCountry());
            deviceInfo.put("deviceId", MailManager.getInstance().getDeviceId());
            deviceInfo.put("deviceName", Build.MODEL);
            deviceInfo.put("deviceType", "android");
            deviceInfo.put("systemVersion", Build.VERSION.RELEASE);
            deviceInfo.put("screenWidth", UIManager.getScreenWidth());
            deviceInfo.put("screenHeight", UIManager.getScreenHeight());
        } catch (Exception e) {

        }
        return deviceInfo;
    }

    public static JSONObject getUserInfo(UserInfo user, String lang) {
        JSONObject userInfo = new JSONObject();
        // A null user gives an empty object. A put that fails stops the fill, leaving only the
        // earlier fields.
        if (user == null) {
            return userInfo;
        }
        try {
            userInfo.put("allianceId", user.allianceId);
            userInfo.put("allianceRank", user.allianceRank);
            userInfo.put("cityLevel", user.cityLevel);
            userInfo.put("crossFightSrcServerId", user.crossFightSrcServerId);
            userInfo.put("flagCountry", user.flagCountry);
            userInfo.put("lang", lang);
            userInfo.put("lordLevel", user.lordLevel);
            userInfo.put("mGmod", user.mGmod);
            userInfo.put("officer", user.officer);
            userInfo.put("serverId", user.serverId);
            userInfo.put("svipLevel", user.svipLevel);
            userInfo.put("uid", user.uid);
            userInfo.put("vipLevel", user.vipLevel);
            userInfo.put("worldId", user.worldId);
            userInfo.put("vipEndTime", user.vipEndTime);
            userInfo.put("userName", user.userName);
            userInfo.put("knightLevel", user.knightLevel);
            userInfo.put("knightSubLevel", user.knightSubLevel);
            // originalRegisterTime 原始注册时间
            userInfo.put("originalRegisterTime", TimeManager.getTimeInMS((long) ECGNativeJniWrapper.getRegTime()));
            userInfo.put("isTestServer", ECGNativeJniAdapter.isTestServer());
        } catch (Exception e) {

        }
        return userInfo;
    }
}
