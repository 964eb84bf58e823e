/*
 * Posts red-package events as JSON, tagged ECGRedEnvelope, through the game's postEventlog JNI
 * method. Each public method names its event in chatDotTag and passes its fields to dot as
 * alternating key and value arguments. dot builds the JSON, logs it and sends it. A null item or
 * null value leaves its key out, because org.json's put removes the mapping for null.
 */
package com.dalrolio.chatservice.dot;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.model.RedPackagePayItem;
import com.dalrolio.chatservice.controller.JniController;

import org.json.JSONObject;

/**
 * Dots (BI events) of the red packages, posted to the game's event log.
 */
public class RedPackageDot {
    private static final String TAG = "RedPackageDot";
    private static final String DOT_TAG = "ECGRedEnvelope";

    public static void sendRedEnvelopeSwitch(boolean enable) {
        dot("sendRedEnvelopeSwitch", "enable", enable);
    }

    public static void userCanBuyRedEnvelopeNum(int num) {
        dot("userCanBuyRedEnvelopeNum", "num", num);
    }

    public static void redEnvelopeBuyListIsNull(String json) {
        dot("redEnvelopeBuyListIsNull", "json", json);
    }

    public static void bugRedPackage(RedPackagePayItem item, int type, int size, String name) {
        // The event name is buyRedEnvelope, not the method's name.
        dot("buyRedEnvelope", "itemId", item == null ? null : item.getId(), "type", type, "size", size, "name", name);
    }

    public static void buyRedEnvelopeItemIdIsNull() {
        // With no pairs, the JSON holds only chatDotTag.
        dot("buyRedEnvelopeItemIdIsNull");
    }

    public static void bugRedPackageResult(String resultJson) {
        dot("buyRedEnvelopeResult", "result", resultJson);
    }

    public static void buyRedEnvelopeResultIsNull(String resultJson) {
        dot("buyRedEnvelopeResultIsNull", "result", resultJson);
    }

    public static void selectRedEnvelopeGift(RedPackagePayItem item) {
        dot("selectRedEnvelopeGift", "itemId", item == null ? null : item.getId());
    }

    public static void clickRedEnvelopeGift() {
        dot("clickRedEnvelopeGift");
    }

    /**
     * keyValues: key, value, key, value...
     */
    private static void dot(String tag, Object... keyValues) {
        try {
            JSONObject json = new JSONObject();
            json.put("chatDotTag", tag);
            // Pairs are read at indexes 0, 2 and 4 for six arguments; an odd trailing key is
            // dropped.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // A key that is not a String throws ClassCastException, which is caught below and
                // only logged, so no event is sent.
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
            String result = json.toString();
            SDKLog.d(TAG, "red package dot:" + result);
            JniController.getInstance().excuteJNIVoidMethod("postEventlog", new Object[]{DOT_TAG, result});
        } catch (Exception e) {
            SDKLog.e(TAG, tag, e);
        }
    }
}
