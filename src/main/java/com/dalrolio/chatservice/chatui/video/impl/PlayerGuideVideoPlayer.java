/*
 * Extends BaseVideoPlayer for the guide video. It moves the player view onto the game's rect,
 * keeps in mCode why playback ended, and sends that code to the game once through
 * ECGNativeJniWrapper. mCode starts as FINISH and becomes UNKNOW when playVideo fails or an error
 * is reported.
 */
package com.dalrolio.chatservice.chatui.video.impl;

import android.graphics.Rect;
import android.view.WindowManager;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.ndk.ECGNativeJniWrapper;

/**
 * 新手引导video播放: in the game's rect (full screen when it has no size); the game hears once how
 * it ended (PGVideoCode).
 */
public class PlayerGuideVideoPlayer extends BaseVideoPlayer {

    private static final String TAG = "PlayerGuideVideoPlayer";

    private PGVideoCode mCode = PGVideoCode.FINISH;
    /**
     * Guards the report so a second finish callback sends nothing.
     */
    private boolean mNotified = false;

    @Override
    protected void addVideoToWindow() {
        super.addVideoToWindow();
        Rect rect = ((PlayerGuideVideoInfo) mIVideoInfo).getRect();
        // A rect without width or height keeps the layout that super set.
        if (mPlayerView == null || rect == null || rect.right <= 0 || rect.bottom <= 0) {
            return;
        }
        // The rect holds x, y, width and height.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mPlayerView.getLayoutParams();
        params.x = rect.left;
        params.y = rect.top;
        // A rect of (10, 20, 300, 200) thus gives a 300x200 view at x 10, y 20.
        params.width = rect.right;
        params.height = rect.bottom;
        mActivity.getWindowManager().updateViewLayout(mPlayerView, params);
    }

    @Override
    public boolean playVideo() {
        boolean operator = super.playVideo();
        if (!operator) {
            // The code is set before release so a finish report sent afterwards carries UNKNOW.
            mCode = PGVideoCode.UNKNOW;
            release();
        }
        return operator;
    }

    @Override
    public void onPlayError() {
        mCode = PGVideoCode.UNKNOW;
        super.onPlayError();
    }

    @Override
    public void onVideoPlayFinish() {
        if (mNotified) {
            return;
        }
        mNotified = true;
        SDKLog.d(TAG, "onVideoPlayFinish code:" + mCode.code);
        ECGNativeJniWrapper.playNewPlayerGuideVideoFinish(mCode.code);
    }

    public enum PGVideoCode {
        FINISH(0), SWITCHOFF(1), VIDEO_NOT_FOUND(2), UNKNOW(3);

        public final int code;

        PGVideoCode(int code) {
            this.code = code;
        }
    }
}
