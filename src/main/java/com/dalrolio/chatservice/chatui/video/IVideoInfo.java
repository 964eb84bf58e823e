/*
 * What a player needs for one video: whether it may play, its Uri or file path, and how the skip
 * control behaves.
 */
package com.dalrolio.chatservice.chatui.video;

import android.net.Uri;

/**
 * 视频信息: 能否播放、视频源与跳过按钮 (时长单位为秒)
 */
public interface IVideoInfo {

    boolean isCanPlay();

    String getSkipUrl();

    boolean isSkipEnable();

    int getSkipDuration();

    boolean isSkipTvEnable();

    int getSkipStartOffset();

    boolean isSkipAlwaysShow();

    Uri getVideoUri();

    String getVideoPath();
}
