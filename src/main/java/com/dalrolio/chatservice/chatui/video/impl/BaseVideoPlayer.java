/*
 * Shows a full-screen video view as its own window over an activity and plays it there. showVideo
 * must come first: it adds the view, sets its source and registers this object as listener.
 * playVideo does nothing without that view. When the view reports stop, completion or error,
 * release hides the skip control and removes the window. It then calls onVideoPlayFinish, an empty
 * hook for subclasses. mViewRemove and the clearing of mPlayerView keep the window from being
 * removed twice.
 */
package com.dalrolio.chatservice.chatui.video.impl;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.chatui.video.IVideoInfo;
import com.dalrolio.chatservice.chatui.video.IVideoPlayer;
import com.dalrolio.chatservice.view.video.FullScreenVideoFloatView;
import com.dalrolio.chatservice.view.video.VideoPlayListener;

/**
 * 视频播放
 */
public class BaseVideoPlayer implements IVideoPlayer, VideoPlayListener {
    private static final String TAG = "BaseVideoPlayer";

    protected Activity mActivity;
    protected IVideoInfo mIVideoInfo;
    protected FullScreenVideoFloatView mPlayerView;

    /**
     * Set to true once the view leaves the window manager and back to false when a view is added,
     * so repeated release or stop calls remove it only once.
     */
    private boolean mViewRemove = false;

    /**
     * 显示视频页面并设置视频源
     * @param activity  显示视频页面的 Activity
     * @param info  视频信息
     */
    @Override
    public void showVideo(Activity activity, IVideoInfo info) {
        // The steps below depend on order: the view must exist before a source can be set on it or
        // a listener attached.
        mActivity = activity;
        mIVideoInfo = info;

        // 添加视频页面到指定的 Activity
        addVideoToWindow();
        // 初始化视频播放
        initVideoPlayer();
        // 添加监听
        addListener();
    }

    @Override
    public boolean playVideo() {
        // Gives true only when a view exists and playVideo did not throw; without showVideo, or
        // when the info says it can't play, this is false.
        try {
            if (mPlayerView != null) {
                mPlayerView.playVideo();
                return true;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "playVideo err:", e);
        }
        return false;
    }

    @Override
    public void skipVideo() {
        if (mPlayerView != null) {
            mPlayerView.stopVideo();

            // 从指定 Activity 中移除视频页面
            removeVideoFromWindow();
        }
    }

    /**
     * 停止视频
     */
    @Override
    public void stopVideo() {
        // Unlike skipVideo, this drops the view reference even when the removal returned early
        // because no activity was set.
        if (mPlayerView != null) {
            mPlayerView.stopVideo();

            // 从指定 Activity 中移除视频页面
            removeVideoFromWindow();
        }

        mPlayerView = null;
    }

    @Override
    public void onResume() {
        if (mPlayerView != null) {
            mPlayerView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
    }

    @Override
    public void onPlayStart() {
        SDKLog.d(TAG, "onPlayStart");
    }

    @Override
    public void onPlayStop() {
        // 播放停止后，释放资源
        release();
    }

    @Override
    public void onPlayComplete() {
        // 播放完成后，释放资源
        release();
    }

    @Override
    public void onPlayError() {
        // 播放出错后，释放资源
        release();
    }

    @Override
    public void onPlayPrepared() {

    }

    /**
     * 释放资源
     */
    public void release() {
        // Reached through stop, complete and error callbacks and through setup failures, so
        // subclasses get onVideoPlayFinish on every path that ends playback through here.
        SDKLog.d(TAG, "release");

        hideSkipView();
        removeVideoFromWindow();
        onVideoPlayFinish();

        removeListener();
    }

    /**
     * Left empty so subclasses can react when playback ends.
     */
    public void onVideoPlayFinish() {

    }

    private void addListener() {
        if (mPlayerView != null) {
            mPlayerView.setListener(this);
        }
    }

    private void removeListener() {
        if (mPlayerView != null) {
            mPlayerView.setListener(null);
        }
    }

    private void hideSkipView() {
        if (mPlayerView != null) {
            mPlayerView.setSkipViewVisibility(false);
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 添加视频页面到指定 Activity
     */
    protected void addVideoToWindow() {
        try {
            // When the info says the video can't play, no view is created and playVideo later
            // returns false.
            if (mIVideoInfo == null || !mIVideoInfo.isCanPlay()) {
                return;
            }

            // 检测 Activity 是否可用
            if (!UIManager.checkActivity(mActivity)) {
                return;
            }

            // 创建视频显示控件
            mPlayerView = createPlayView(mActivity);

            // 添加视频显示控件
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    // 应用窗口类型的最大值 (LAST_APPLICATION_WINDOW)
                    99,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    PixelFormat.OPAQUE);
            // The window fills the screen from the top-left; FLAG_NOT_FOCUSABLE keeps key input
            // with the activity's window.
            params.gravity = Gravity.TOP | Gravity.LEFT;
            mActivity.getWindowManager().addView(mPlayerView, params);

            mViewRemove = false;
        } catch (Exception e) {
            // Any failure while creating or adding the view is treated as a playback error, so
            // release runs and onVideoPlayFinish is called.
            SDKLog.e(TAG, "addVideoToWindow err:", e);
            onPlayError();
        }
    }

    protected FullScreenVideoFloatView createPlayView(Activity activity) {
        try {
            FullScreenVideoFloatView videoView = (FullScreenVideoFloatView)
                    LayoutInflater.from(activity).inflate(R.layout.chat_ui_full_screen_video, null);
            videoView.setShowLoadEnable(false);
            videoView.setShowPlayEnable(false);
            // With no info, the skip controls stay off and the skip offset is 0.
            videoView.setShowSkipEnable(mIVideoInfo != null && mIVideoInfo.isSkipEnable());
            videoView.setShowControllerEnable(false);
            videoView.setShowSkipTvEnable(mIVideoInfo != null && mIVideoInfo.isSkipTvEnable());
            videoView.setSkipStartOffset(mIVideoInfo == null ? 0 : mIVideoInfo.getSkipStartOffset());
            videoView.setSkipAlwaysShow(mIVideoInfo != null && mIVideoInfo.isSkipAlwaysShow());
            return videoView;
        } catch (Exception e) {
            SDKLog.e(TAG, "createPlayView err:", e);
        }
        return null;
    }

    /**
     * 初始化视频播放
     */
    private void initVideoPlayer() {
        try {
            if (mIVideoInfo == null || !mIVideoInfo.isCanPlay()) {
                return;
            }

            // A URI takes priority; the path is used only when the URI is null, and a missing path
            // throws into the catch so onPlayError releases the view.
            Uri uri = mIVideoInfo.getVideoUri();
            if (uri == null) {
                String path = mIVideoInfo.getVideoPath();
                if (TextUtils.isEmpty(path)) {
                    throw new IllegalArgumentException("Not found video!");
                }

                SDKLog.d(TAG, "path:" + path);
                mPlayerView.setVideoURI(path);
            } else {
                SDKLog.d(TAG, "uri:" + uri);
                mPlayerView.setVideoURI(uri);
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "initVideoPlayer err:", e);

            onPlayError();
        }
    }

    /**
     * 移除 Activity 中已经添加的视频显示页面
     */
    protected void removeVideoFromWindow() {
        SDKLog.d(TAG,"removeVideoFromWindow");

        try {
            // A finishing Activity still holds the window; only a missing one stops the removal
            if (mActivity == null) {
                return;
            }

            // 防止重复移除
            if (mViewRemove) {
                return;
            }

            if(mPlayerView != null) {
                SDKLog.d(TAG,"removeVideoFromWindow");
                // removeViewImmediate finishes removing the view before it returns, so the flag
                // and reference set after it match the window state.
                mActivity.getWindowManager().removeViewImmediate(mPlayerView);

                mViewRemove = true;

                mPlayerView = null;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "removeVideoFromWindow err:", e);
        }
    }
}
