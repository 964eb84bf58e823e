/*
 * Splash-screen IVideoInfo that reads the path, Uri and skip url from the IVideoStore on each call
 * and asks the IVideoStrategy whether playing is allowed, so every getter reflects the store's
 * current values.
 */
package com.dalrolio.chatservice.chatui.video.impl;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.video.IVideoInfo;
import com.dalrolio.chatservice.chatui.video.IVideoStore;
import com.dalrolio.chatservice.chatui.video.IVideoStrategy;

import java.io.File;

/**
 * 开屏页video信息: the downloaded video, playable when its file is there and the strategy allows;
 * skip icon from the config's url, shown once a countdown of SKIP_DURATION seconds ends.
 */
public class SplashVideoInfo implements IVideoInfo {

    private static final int SKIP_DURATION = 5;

    private Context mContext;
    private IVideoStrategy mStrategy;
    private IVideoStore mStore;

    public SplashVideoInfo(Context context, IVideoStrategy strategy, IVideoStore store) {
        mContext = context;
        mStrategy = strategy;
        mStore = store;
    }

    @Override
    public boolean isCanPlay() {
        String path = mStore.getVideoPath(mContext);
        // The cheap checks come first: an empty path or a file that is gone returns false without
        // asking the strategy.
        return !TextUtils.isEmpty(path) && new File(path).exists() && mStrategy.isCanPlay(mContext);
    }

    @Override
    public String getSkipUrl() {
        return mStore.getSkipUrl(mContext);
    }

    @Override
    public boolean isSkipEnable() {
        return true;
    }

    @Override
    public int getSkipDuration() {
        return SKIP_DURATION;
    }

    /**
     * Compared with the guide video's info, the skip text is off here, the start offset is 0 and
     * isSkipAlwaysShow is false.
     */
    @Override
    public boolean isSkipTvEnable() {
        return false;
    }

    @Override
    public int getSkipStartOffset() {
        return 0;
    }

    @Override
    public boolean isSkipAlwaysShow() {
        return false;
    }

    @Override
    public Uri getVideoUri() {
        return mStore.getVideoUri(mContext);
    }

    @Override
    public String getVideoPath() {
        return mStore.getVideoPath(mContext);
    }
}
