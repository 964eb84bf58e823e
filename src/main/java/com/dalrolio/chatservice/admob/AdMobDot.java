/*
 * Builds analytics events for ad loading and playback as JSON objects and hands each one to the
 * native layer. Every public method first checks the ecg_admob_post_event switch and returns
 * without building anything when it is disabled. Otherwise it fills googleAdsTag with the event
 * family, plus the unit id and a result code, and passes the object to adMobDot. adMobDot
 * serializes the object, logs it and posts it under DOT_TAG through JniController. A JSONException
 * from put is only logged, so callers never see a failure.
 */
package com.dalrolio.chatservice.admob;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.gswitch.SwitchManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMobDot {

    //打点事件标签
    private static final String DOT_TAG = "ECGGoogleAds";

    private static String TAG = "AdMobDot";

    /**
     * Marks a load request as sent with requestResult 0, before any outcome is known.
     */
    public static void adMobInit(String unitId) {
        try {

            if (SwitchManager.isDisable("ecg_admob_post_event")) {
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("googleAdsTag", "GoogleAdsRequestCostTime");
            jsonObject.put("unitId", unitId);
            jsonObject.put("requestResult", 0);//sent

            adMobDot(jsonObject);
        } catch (JSONException e) {
            SDKLog.e(TAG, "adMobInit err:", e);
        }
    }

    /**
     * Shares its googleAdsTag with adMobInit, so the two events for one request differ only by
     * requestResult. For example, a failed load with cost 350 and error 3 gives requestResult 2,
     * costTime 350 and errorCode 3.
     */
    public static void adMobIniResult(String unitId, boolean isSuc, long cost, int error) {
        try {

            if (SwitchManager.isDisable("ecg_admob_post_event")) {
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("googleAdsTag", "GoogleAdsRequestCostTime");
            jsonObject.put("unitId", unitId);
            jsonObject.put("costTime", cost);//请求预载的耗时
            jsonObject.put("requestResult", isSuc ? 1 : 2);//1=成功，2=失败
            jsonObject.put("errorCode", error);//当失败时候，返回错误码

            adMobDot(jsonObject);
        } catch (JSONException e) {
            SDKLog.e(TAG, "adMobIniResult err:", e);
        }
    }

    public static void adMobPlay(String unitId) {
        try {

            if (SwitchManager.isDisable("ecg_admob_post_event")) {
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("googleAdsTag", "GoogleAdsPlay");
            jsonObject.put("unitId", unitId);
            jsonObject.put("playResult", 0);//sent

            adMobDot(jsonObject);
        } catch (JSONException e) {
            SDKLog.e(TAG, "adMobPlay err:", e);
        }
    }

    /**
     * Unlike adMobIniResult, the error is written as a string, so -1 is sent as "-1". Success
     * gives playResult 1 whatever the error value is.
     */
    public static void adMobPlayResult(String unitId, boolean isSuc, int error) {
        try {

            if (SwitchManager.isDisable("ecg_admob_post_event")) {
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("googleAdsTag", "GoogleAdsPlay");
            jsonObject.put("unitId", unitId);
            jsonObject.put("playResult", isSuc ? 1 : (error == -1 ? 2 : 3));//1=成功，2=错误码为-1，3=其他失败
            jsonObject.put("error", "" + error);//当失败时候，返回错误码

            adMobDot(jsonObject);
        } catch (JSONException e) {
            SDKLog.e(TAG, "adMobPlayResult err:", e);
        }

    }

    /**
     * Serializes once, so the logged text and the posted payload match; the native method receives
     * the tag and the JSON string as its two arguments.
     */
    private static void adMobDot(JSONObject jsonObject) {
        String result = jsonObject.toString();

        SDKLog.d(TAG, "adMob dot result:" + result);

        //打点log
        JniController.getInstance().excuteJNIVoidMethod("postEventlog", new Object[]{DOT_TAG, result});
    }
}
