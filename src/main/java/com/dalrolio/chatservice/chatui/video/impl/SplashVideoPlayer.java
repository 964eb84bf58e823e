/*
 * Controls a splash-screen video on top of BaseVideoPlayer and adds a skip countdown shown on the
 * player view. The countdown starts when playback starts or resumes and stops on pause or release.
 * Its length comes from the video's skip setting, capped by what is left of the video. When
 * playback ends, control passes to SplashVideoManager.
 */
package com.dalrolio.chatservice.chatui.video.impl;

import android.app.Activity;
import android.os.CountDownTimer;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.video.IVideoInfo;
import com.dalrolio.chatservice.chatui.video.SplashVideoManager;

/**
 * 开屏页video播放控制类
 */
public class SplashVideoPlayer extends BaseVideoPlayer {

    private static final String TAG = "SplashVideoPlayer";

    private SplashVideoManager mManager;
    private CountDownTimer mDownTimer;
    /**
     * Seconds currently shown on the skip countdown.
     */
    private int mSkipDuration;
    /**
     * Longest skip countdown in seconds, taken from the video info; it stays at its previous
     * value, 0 at first, when skipping is disabled.
     */
    private int mSkipMaxDuration;

    public SplashVideoPlayer(SplashVideoManager manager) {
        mManager = manager;
    }

    @Override
    public void showVideo(Activity activity, IVideoInfo videoInfo) {
        super.showVideo(activity, videoInfo);
        setSkipMaxDuration();
    }

    @Override
    public boolean playVideo() {
        // A failed start releases the player, which also cancels any countdown.
        boolean operator = super.playVideo();
        if (!operator) {
            release();
        }
        return operator;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayerView != null) {
            SDKLog.d(TAG, "duration:" + mPlayerView.getDuration() + ", currentPosition" + mPlayerView.getCurrentPosition());
            // getDuration is in seconds, so the countdown restarts from the current position only
            // once the video length is known.
            if (getDuration() > 0) {
                startCountTimer();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCountTimer();
    }

    @Override
    public void onPlayStart() {
        super.onPlayStart();
        startCountTimer();
    }

    @Override
    public void release() {
        super.release();
        stopCountTimer();
    }

    /**
     * Does not call the base version; it only notifies the manager.
     */
    @Override
    public void onVideoPlayFinish() {
        if (mManager != null) {
            mManager.onSplashVideoFinish();
        }
    }

    private int getSKipMaxDuration() {
        return mSkipMaxDuration;
    }

    private void setSkipMaxDuration() {
        if (mIVideoInfo != null && mIVideoInfo.isSkipEnable()) {
            mSkipMaxDuration = mIVideoInfo.getSkipDuration();
        }
    }

    /**
     * Returns the whole seconds until the skip countdown ends. When the video is longer than the
     * cap, this is the cap minus the position; otherwise it is the length minus the position. E.g.
     * a 15 s video with a 5 s cap at 2 s gives 3, and a 4 s video at 1 s gives 3.
     */
    private int getSkipDuration() {
        int duration = getDuration();
        int currentPosition = getCurrentPosition();
        int maxSkipDuration = getSKipMaxDuration();
        SDKLog.d(TAG, "duration:" + duration + ", currentPosition:" + currentPosition
                + ", maxSkipDuration:" + maxSkipDuration);

        return duration > maxSkipDuration ? maxSkipDuration - currentPosition : duration - currentPosition;
    }

    /**
     * Length in whole seconds, or -1 when there is no player view.
     */
    private int getDuration() {
        if (mPlayerView != null) {
            return mPlayerView.getDuration() / 1000;
        }
        return -1;
    }


    private int getCurrentPosition() {
        if (mPlayerView != null) {
            return (int) Math.floor(mPlayerView.getCurrentPosition() / 1000);
        }
        return -1;
    }

    private void stopCountTimer() {
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }
    }

    private void refreshSkipDuration() {
        SDKLog.d(TAG, "refreshSkipDuration skipDuration:" + mSkipDuration);
        if (mPlayerView != null) {
            mPlayerView.setSkipDuration(mSkipDuration);
        }
    }

    /**
     * Cancels any running timer first so that only one counts down. The timer ticks every second,
     * showing the remaining seconds rounded up, and shows 0 on finish. The final refresh shows the
     * starting value at once, even when it is zero or negative and no timer starts.
     */
    public void startCountTimer() {
        stopCountTimer();

        mSkipDuration = getSkipDuration();
        if (mSkipDuration > 0) {
            mDownTimer = new CountDownTimer(1000 * mSkipDuration, 1000L) {

                @Override
                public void onTick(long millisUntilFinished) {
                    mSkipDuration = (int) Math.ceil(millisUntilFinished / 1000.0);
                    refreshSkipDuration();
                }

                @Override
                public void onFinish() {
                    mSkipDuration = 0;
                    refreshSkipDuration();
                }
            };
            mDownTimer.start();
        }
        refreshSkipDuration();
    }
}
