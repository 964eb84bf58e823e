/*
 * One check, given a Context, of whether a video may play now.
 */
package com.dalrolio.chatservice.chatui.video;

import android.content.Context;

/**
 * 视频播放策略
 */
public interface IVideoStrategy {

    boolean isCanPlay(Context context);
}
