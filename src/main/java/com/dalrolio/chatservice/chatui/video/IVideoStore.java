/*
 * Persisted state of one video, with each read or write taking a Context. It covers an on/off
 * switch, a played flag, play counters, the previous play time, a play interval, the video's path
 * or Uri, the skip icon url, and a download of the file.
 */
package com.dalrolio.chatservice.chatui.video;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

/**
 * 视频存储: 开关、播放记录、播放策略、视频文件与跳过按钮地址
 */
public interface IVideoStore {

    boolean isEnable(Context context);

    boolean isEnable(Context context, boolean defaultValue);

    void setEnable(Context context, boolean enable);

    boolean isPlayed(Context context);

    boolean isPlayed(Context context, boolean defaultValue);

    void setPlayed(Context context, boolean isPlay);

    int getPlayCallCount(Context context);

    void setPlayCallCount(Context context, int playCount);

    int getPlayCount(Context context);

    void setPlayCount(Context context, int playCount);

    int getPlayDayCount(Context context);

    void setPlayDayCount(Context context, int playDayCount);

    long getPlayPreviousTime(Context context);

    void setPlayPreviousTime(Context context, long playPreviousTime);

    /**
     * The interval is set as a type and a value and read back together as one Pair.
     */
    void setPlayInterval(Context context, int type, int value);

    Pair<Integer, Integer> getPlayInterval(Context context);

    void setVideoPath(Context context, String videoPath);

    String getVideoPath(Context context);

    void setVideoUri(Context context, Uri videoUri);

    Uri getVideoUri(Context context);

    void setSkipUrl(Context context, String skipUrl);

    String getSkipUrl(Context context);

    String getPrefix(String name);

    /**
     * AdMobVideoManager calls this with a null md5.
     */
    void download(Context context, String url, String md5);
}
