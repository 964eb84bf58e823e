package com.dalrolio.chatservice.view.video;

import android.os.SystemClock;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.controller.JniController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Times one video: from the play call to prepared and to the first frame, and how long it played;
 * dot() posts them to the game's event log as one event (-1: never reached).
 */
public class VideoDot {

    private static final String TAG = "VideoDot";
    private static final String DOT_TAG = "ECGVideoPlay";

    private long mInitTime;
    private long mReadyTime;
    private long mPlayTime;

    public void init() {
        mInitTime = SystemClock.elapsedRealtime();
    }

    public void onReady() {
        mReadyTime = SystemClock.elapsedRealtime();
    }

    public void onPlay() {
        if (mPlayTime == 0) {
            mPlayTime = SystemClock.elapsedRealtime();
        }
    }

    public void dot() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("readyCost", mReadyTime == 0 ? -1 : mReadyTime - mInitTime);
            jsonObject.put("playCost", mPlayTime == 0 ? -1 : mPlayTime - mInitTime);
            jsonObject.put("playDuration", mPlayTime == 0 ? -1 : SystemClock.elapsedRealtime() - mPlayTime);
            JniController.getInstance().excuteJNIVoidMethod("postEventlog", new Object[]{DOT_TAG, jsonObject.toString()});
        } catch (JSONException e) {
            SDKLog.e(TAG, "dot err:", e);
        }
    }
}
