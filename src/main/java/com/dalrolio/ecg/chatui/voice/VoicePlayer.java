/*
 * Plays the local audio file of one chat message at a time through a single shared instance and
 * reports the outcome to a listener. playVoice first ends any current playback, telling the
 * earlier listener onPlayFinish, then checks the message and builds a fresh MediaPlayer for it.
 * mMessage, mListener and mPlayer together describe the current playback and are cleared on stop,
 * completion or error. While audio plays, a background-music helper found by reflection is paused,
 * and it is resumed on the stop, finish and error paths.
 */
package com.dalrolio.ecg.chatui.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.ecg.chatui.data.model.IMessage;

import java.io.File;

public class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "VoicePlayer";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile VoicePlayer sInstance;

    private MediaPlayer mPlayer;
    private IMessage mMessage;
    private OnPlayListener mListener;

    /**
     * Read from UIManager once, when the singleton is constructed, and used as the data-source
     * context for each MediaPlayer.
     */
    private Context mContext = UIManager.getContext();

    public static VoicePlayer getInstance() {
        if (sInstance == null) {
            synchronized (VoicePlayer.class) {
                if (sInstance == null) {
                    sInstance = new VoicePlayer();
                }
            }
        }
        return sInstance;
    }

    private VoicePlayer() {
    }

    public void playVoice(IMessage info, OnPlayListener listener) {
        SDKLog.d(TAG, "playVoice");

        // Runs before the check, so even a rejected message ends whatever was playing.
        stopPreviousVoice();

        if (info != null && checkVoiceMessage(info)) {
            this.mMessage = info;
            this.mListener = listener;

            startVoice(listener);
        } else {
            SDKLog.d(TAG, "playVoice check failed!");
            if (null != listener) {
                listener.onPlayError();
            }
        }
    }

    private void stopPreviousVoice() {
        // Local copies are needed because stopVoice nulls mMessage and mListener before the
        // previous listener is told it finished.
        final IMessage preInfo = mMessage;
        final OnPlayListener preListener = mListener;
        if (preInfo != null) {
            stopVoice();
            if (preListener != null) {
                preListener.onPlayFinish();
            }
        }
    }

    public boolean isPlaying(IMessage info) {
        if (info != null && info == mMessage && info.getLocalPath().equals(mMessage.getLocalPath())) {
            return isPlaying();
        }

        return false;
    }

    private void startVoice(OnPlayListener listener) {
        SDKLog.d(TAG, "startVoice");

        try {
            String voicePath = mMessage.getLocalPath();
            // A null or empty path is turned into an exception so it takes the same cleanup and
            // error path as a failed prepare.
            if (TextUtils.isEmpty(voicePath)) {
                throw new IllegalArgumentException("Source is null!");
            }
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setDataSource(mContext, Uri.fromFile(new File(voicePath)));
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare is synchronous, so an unreadable file fails here and reaches the catch block
            // rather than onError.
            mPlayer.prepare();
            mPlayer.start();

            pauseGameMusic();
        } catch (Exception ex) {
            SDKLog.e(TAG, "prepare() failed");

            // stopVoice clears mListener, which is why the error goes to the listener parameter
            // rather than the field.
            stopVoice();
            onPlayError(listener);
        }
    }

    public void stopVoice() {
        SDKLog.d(TAG, "stopVoice");

        stopMediaPlayer();
        mMessage = null;
        mListener = null;

        resumeGameMusic();
    }

    private void stopMediaPlayer() {
        // stop is only called while playing; reset and release then free the native player in
        // every case.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Only a player that is actually playing is stopped, and its listener is told the playback
     * finished.
     */
    public void onPause() {
        if (isPlaying()) {
            stopPreviousVoice();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        SDKLog.i(TAG, "onCompletion");

        onPlayFinish(mListener);
        stopMediaPlayer();
        mMessage = null;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        SDKLog.i(TAG, "onError() what:" + what + ", extra:" + extra);

        onPlayError(mListener);
        stopMediaPlayer();
        mMessage = null;
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void onPlayFinish(OnPlayListener listener) {
        if (null != listener) {
            listener.onPlayFinish();
        }

        resumeGameMusic();
    }

    private void onPlayError(OnPlayListener listener) {
        if (null != listener) {
            listener.onPlayError();
        }

        resumeGameMusic();
    }

    public static void resumeGameMusic() {
        try {
            Class classtype = Class.forName("org.cocos2dx.lib.Cocos2dxHelper");
            classtype.getMethod("resumeBackgroundMusic").invoke(null);
        } catch (Exception e) {
            // Ignored when the Cocos2dx helper is not available.
        }
    }

    public static void pauseGameMusic() {
        try {
            Class classtype = Class.forName("org.cocos2dx.lib.Cocos2dxHelper");
            classtype.getMethod("pauseBackgroundMusic").invoke(null);
        } catch (Exception e) {
            // Ignored when the Cocos2dx helper is not available.
        }
    }

    private boolean checkVoiceMessage(IMessage info) {
        // Accepts only messages whose type code is 5 and that are neither expired nor invalid.
        return info != null
                && 5 == info.getType()
                && !info.isExpire()
                && info.isValid();
    }

    public interface OnPlayListener {
        void onPlayFinish();

        void onPlayError();
    }
}
