/*
 * Drives one MediaRecorder at a time through start, then stop or cancel, and the calls share the
 * recorder, the output path and the start time held in fields. startRecord first releases any
 * earlier recorder. stopRecord measures the elapsed real time since start and passes the path,
 * duration and timeout flag to the listener. cancelRecord releases the recorder and deletes the
 * file. getVoiceLevel may be polled while recording to drive a level meter.
 */
package com.dalrolio.ecg.chatui.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.ChatFileManager;

import java.io.File;

/**
 * Records the microphone to a fresh .aac file of the voice dir (ChatFileManager.getVoiceOutPath).
 * A stop hands the file and its length in ms to the listener; a cancel deletes it.
 */
public class VoiceRecord {
    private static final String TAG = "VoiceRecord";

    private MediaRecorder mRecorder;
    private String mPath;
    private long mStartTime;
    private VoiceRecordListener mListener;

    public void setVoiceRecordListener(VoiceRecordListener listener) {
        mListener = listener;
    }

    public void startRecord(Context context) {
        // Stops and frees any recorder still held, so only one MediaRecorder exists at a time.
        release();
        try {
            mPath = ChatFileManager.getVoiceOutPath(context);
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mPath);
            mRecorder.prepare();
            mRecorder.start();
            // Taken after start() returns, so the duration leaves out the prepare time.
            mStartTime = SystemClock.elapsedRealtime();
            SDKLog.d(TAG, "startRecord path:" + mPath);
        } catch (Exception e) {
            SDKLog.e(TAG, "startRecord err:", e);
            // After a setup failure mRecorder is null, so stopRecord does nothing, but mPath may
            // still be set and cancelRecord can delete it.
            release();
        }
    }

    public void cancelRecord() {
        SDKLog.d(TAG, "cancelRecord");
        release();
        if (mPath != null) {
            // Deletes the file of a running or failed start. After stopRecord mPath is null, so
            // the finished file handed to the listener is kept.
            new File(mPath).delete();
            mPath = null;
        }
    }

    /** @param timeout true when the maximum duration ended the recording */
    public void stopRecord(boolean timeout) {
        if (mRecorder == null) {
            return;
        }
        // elapsedRealtime is unaffected by wall-clock changes. For example, a start at 5000 ms and
        // a stop at 8200 ms gives 3200.
        long duration = SystemClock.elapsedRealtime() - mStartTime;
        // The path is copied before release and the field cleared after it, so the listener gets
        // the path and a later cancelRecord cannot delete that file.
        String path = mPath;
        release();
        mPath = null;
        SDKLog.d(TAG, "stopRecord duration:" + duration + ", timeout:" + timeout);
        if (mListener != null) {
            mListener.onRecordFinish(path, duration, timeout);
        }
    }

    /** The loudness since the last call, as a level of 0..max-1. */
    public int getVoiceLevel(int max) {
        if (mRecorder == null) {
            return 0;
        }
        try {
            // getMaxAmplitude returns the peak since the previous call, at most 32767, and it is
            // scaled into max buckets. With max 7 and amplitude 20000, 7*20000/32768 = 4; the min
            // caps the top at max-1.
            return Math.min(max - 1, max * mRecorder.getMaxAmplitude() / 32768);
        } catch (Exception e) {
            return 0;
        }
    }

    private void release() {
        if (mRecorder == null) {
            return;
        }
        try {
            // stop() throws if nothing was captured. The error is only logged and release still
            // runs.
            mRecorder.stop();
        } catch (Exception e) {
            SDKLog.e(TAG, "stop err:", e);
        }
        mRecorder.release();
        mRecorder = null;
    }

    public interface VoiceRecordListener {
        void onRecordFinish(String path, long duration, boolean timeout);
    }
}
