/*
 * Player contract: shown with an activity and an IVideoInfo, then played, skipped or stopped, with
 * onResume and onPause as lifecycle hooks.
 */
package com.dalrolio.chatservice.chatui.video;

import android.app.Activity;

/**
 * 视频播放器
 */
public interface IVideoPlayer {

    void showVideo(Activity activity, IVideoInfo info);

    boolean playVideo();

    void skipVideo();

    void stopVideo();

    void onResume();

    void onPause();
}
