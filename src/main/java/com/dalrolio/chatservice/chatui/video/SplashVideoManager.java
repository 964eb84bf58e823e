/*
 * Drives a splash video shown over a game activity and reports its state to native code on the GL
 * thread. The constructor chains the store, strategy and info objects so that each is built on the
 * ones before it. Settings pass through to the store, using the context from UIManager.
 * playSplashVideo must run first: it sets the activity and creates the Handler that the download,
 * finish and listener methods use. mSplashPlayed is the shared flag. It is set from the player's
 * start result, read on the GL thread, and cleared when the video finishes.
 */
package com.dalrolio.chatservice.chatui.video;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.chatui.video.impl.SplashVideoInfo;
import com.dalrolio.chatservice.chatui.video.impl.SplashVideoPlayer;
import com.dalrolio.chatservice.chatui.video.impl.SplashVideoStore;
import com.dalrolio.chatservice.chatui.video.impl.SplashVideoStrategy;
import com.dalrolio.chatservice.ndk.ECGNativeJniAdapter;
import com.dalrolio.chatservice.ndk.ECGNativeJniWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SplashVideoManager {
    private static final String TAG = "SplashVideoManager";

    /**
     * Volatile because Runnables read it on the GL thread while other threads write it; it is true
     * from a successful start until onSplashVideoFinish.
     */
    private volatile boolean mSplashPlayed = false;

    /**
     * Only read or changed inside Runnables posted to mHandler, so adding and the
     * iterate-and-remove loop run on one thread in post order.
     */
    private List<Listener> mListeners = new ArrayList<>();
    private Activity mGameActivity;
    private Handler mHandler;

    private IVideoStore mSplashStore;
    private IVideoStrategy mSplashStrategy;
    private IVideoInfo mSplashInfo;
    private IVideoPlayer mSplashPlayer;

    public SplashVideoManager() {
        mSplashStore = new SplashVideoStore();
        mSplashStrategy = new SplashVideoStrategy(mSplashStore);
        // Whether the video may play is decided by this info object, which wraps both the strategy
        // and the store built above.
        mSplashInfo = new SplashVideoInfo(UIManager.getContext(), mSplashStrategy, mSplashStore);
    }

    public boolean isSplashEnable() {
        return mSplashInfo.isCanPlay();
    }

    public void setSplashEnable(boolean enable) {
        mSplashStore.setEnable(UIManager.getContext(), enable);
    }

    public String getSplashSkipUrl() {
        return mSplashInfo.getSkipUrl();
    }

    public void setSplashSkipUrl(String url) {
        // An empty URL returns early, so the skip URL stored before stays in place.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mSplashStore.setSkipUrl(UIManager.getContext(), url);
    }

    public void setStrategy(int intervalType, int intervalValue) {
        mSplashStore.setPlayInterval(UIManager.getContext(), intervalType, intervalValue);
    }

    public void downloadSplashVideo(String videoUrl, String videoMd5) {
        if (TextUtils.isEmpty(videoUrl) || TextUtils.isEmpty(videoMd5)) {
            return;
        }

        SDKLog.d(TAG, "downloadSplashVideo url:" + videoUrl + ", md5:" + videoMd5);

        // mGameActivity is null until playSplashVideo has run; while UIManager.checkActivity
        // rejects it, the download is silently skipped.
        if (!UIManager.checkActivity(mGameActivity)) {
            return;
        }
        mSplashStore.download(mGameActivity.getApplication(), videoUrl, videoMd5);
    }

    public void playSplashVideo(Activity activity) {
        SDKLog.d(TAG, "playSplashVideo");
        try {
            mGameActivity = activity;
            // Handler() binds to the calling thread's Looper, so listener callbacks later run on
            // this thread; a thread without a Looper throws here and lands in the catch below.
            mHandler = new Handler();

            // Stops and drops any player from an earlier call before a new one is built.
            releaseSplashPlayer();

            mSplashPlayer = new SplashVideoPlayer(this);
            mSplashPlayer.showVideo(activity, mSplashInfo);
            // Holds the player's report of whether playback started; false leaves the played flag
            // in the store unchanged.
            mSplashPlayed = mSplashPlayer.playVideo();

            SDKLog.d(TAG, "splashPlayed:" + mSplashPlayed);

            if (mSplashPlayed) {
                // 置为已播放
                mSplashStore.setPlayed(mGameActivity.getApplication(), true);
            }

            // 增加播放次数
            int playCallCount = mSplashStore.getPlayCallCount(mGameActivity.getApplication());
            // The call count rises on every call that reaches here, whether the video played or
            // not; an exception earlier in the try skips it.
            mSplashStore.setPlayCallCount(mGameActivity.getApplication(), playCallCount + 1);
        } catch (Exception e) {
            SDKLog.e(TAG, "playSplashVideo err:", e);
        }
    }

    public void notifyGameSplashVideoStart() {
        SDKLog.d(TAG, "notifyGameSplashVideoStart");
        // The flag is read when the Runnable runs on the GL thread, not when it is posted, so a
        // finish in between makes native code get the finish call instead.
        ECGNativeJniWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mSplashPlayed) {
                    //开始播放开屏视频
                    ECGNativeJniAdapter.startPlayLaunchVideo();
                } else {
                    //立即播放完毕
                    ECGNativeJniAdapter.playLaunchVideoFinish();
                }
            }
        });
    }

    public void onSplashVideoFinish() {
        SDKLog.d(TAG, "onSplashVideoFinish");
        //播放开屏视频完毕
        mSplashPlayed = false;
        ECGNativeJniWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ECGNativeJniAdapter.playLaunchVideoFinish();
            }
        });

        // Each listener is called once and then removed, null entries included, so a listener must
        // be added again to hear a later finish.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<Listener> iter = mListeners.iterator(); iter.hasNext(); ) {
                    Listener listener = iter.next();
                    if (listener != null) {
                        listener.onSplashFinish();
                    }
                    iter.remove();
                }
            }
        });
    }

    public boolean isSplashPlayed() {
        return mSplashPlayed;
    }

    /**
     * Posted rather than run directly, so it is ordered with the finish loop; a listener equal to
     * one already queued is not added twice, and one added after the loop has run waits for the
     * next finish.
     */
    public void addSplashFinishListener(final Listener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mListeners.contains(listener)) {
                    mListeners.add(listener);
                }
            }
        });
    }

    public void onResume() {
        if (mSplashPlayer != null) {
            mSplashPlayer.onResume();
        }
    }

    public void onPause() {
        if (mSplashPlayer != null) {
            mSplashPlayer.onPause();
        }
    }

    /**
     * Setting the field to null makes onResume and onPause do nothing until a new player exists.
     */
    private void releaseSplashPlayer() {
        if (mSplashPlayer != null) {
            mSplashPlayer.stopVideo();
            mSplashPlayer = null;
        }
    }

    public interface Listener {
        void onSplashFinish();
    }
}
