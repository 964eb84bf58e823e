package com.dalrolio.chatservice.chatui.video;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.video.impl.PlayerGuideVideoPlayer;

/**
 * Holds the video parts: the splash video, the in-house reward video and the current guide video
 * player. The managers are made on first use, after UIManager.init, since they read its context.
 */
public class VideoManager {
    private static final String TAG = "VideoManager";

    private SplashVideoManager mSplashManager;
    private AdMobVideoManager mAdMobManager;
    private PlayerGuideVideoPlayer mPlayerGuideVideoPlayer;

    private static class Instance {
        static final VideoManager instance = new VideoManager();
    }

    public static VideoManager getInstance() {
        return Instance.instance;
    }

    public synchronized SplashVideoManager getSplashManager() {
        if (mSplashManager == null) {
            mSplashManager = new SplashVideoManager();
        }
        return mSplashManager;
    }

    public synchronized AdMobVideoManager getAdMobManger() {
        if (mAdMobManager == null) {
            mAdMobManager = new AdMobVideoManager();
        }
        return mAdMobManager;
    }

    /**
     * A new guide video replaces the one playing, which is stopped and leaves the window.
     */
    public synchronized void setPlayerGuideVideoPlayer(PlayerGuideVideoPlayer player) {
        SDKLog.d(TAG, "setPlayerGuideVideoPlayer");
        if (mPlayerGuideVideoPlayer != null && mPlayerGuideVideoPlayer != player) {
            mPlayerGuideVideoPlayer.stopVideo();
        }
        mPlayerGuideVideoPlayer = player;
    }
}
