/*
 * Shows a countdown to an end time. The remaining duration is mEndTime minus TimeManager's current
 * time; getSpan formats it with TimeHelper and colors the whole text. parse and toJson carry
 * "endTime" and "textColor".
 */
package com.dalrolio.chatservice.chatui.message;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.time.TimeHelper;
import com.dalrolio.chatservice.model.TimeManager;

import org.json.JSONObject;

public class EndTimeInfo {

    private static final String TAG = "EndTimeInfo";

    protected int mEndTime;//结束时间
    protected String mTextColor;

    /**
     * Both values are in the same unit, which getSpan treats as seconds. End 1000 with now 940
     * gives 60, which becomes 60,000 ms for formatting. The result goes negative once the end time
     * has passed.
     */
    public int getExpireDuration() {
        return mEndTime - TimeManager.getInstance().getCurrentTime();
    }

    public Spannable getSpan() {
        String time = TimeHelper.formatDuration(getExpireDuration() * 1000L);
        SpannableStringBuilder ssb = new SpannableStringBuilder(time);
        // The color span covers the whole formatted text from 0 to its length.
        MessageSpan.appendTextColorSpan(ssb, 0, time.length(), mTextColor);
        return ssb;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("endTime", mEndTime);
            // After parse this is never null, since optString gives "" for a missing key. It is
            // only null on an instance not built by parse.
            if (mTextColor != null) {
                json.putOpt("textColor", mTextColor);
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "toJson err:", e);
        }
        return json;
    }

    public static EndTimeInfo parse(String info) {
        try {
            if (TextUtils.isEmpty(info)) {
                throw new IllegalArgumentException("Json is null!");
            }
            return parse(new JSONObject(info));
        } catch (Exception e) {
            SDKLog.e(TAG, "parse title info err:", e);
        }
        return null;
    }

    public static EndTimeInfo parse(JSONObject json) {
        try {
            if (json == null) {
                throw new IllegalArgumentException("Special Word is null!");
            }
            EndTimeInfo time = new EndTimeInfo();
            // A missing endTime becomes 0, so the expire duration is negative from the start.
            time.mEndTime = json.optInt("endTime");
            time.mTextColor = json.optString("textColor");
            return time;
        } catch (Exception e) {
            SDKLog.e(TAG, "parse endTime info err:", e);
        }
        return null;
    }
}
