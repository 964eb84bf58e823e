package com.dalrolio.chatservice.chatui.video.impl;

import android.graphics.Rect;
import android.net.Uri;

import com.dalrolio.chatservice.chatui.video.IVideoInfo;

/**
 * 新手引导video信息: the game's video copied from its assets, in the game's rect (x, y, width,
 * height); a "skip" text shows after SKIP_START_OFFSET seconds (or at a touch) and stays.
 */
public class PlayerGuideVideoInfo implements IVideoInfo {

    private static final int SKIP_START_OFFSET = 3;

    private Uri mUri;
    private Rect mRect;
    private String mPath;

    public PlayerGuideVideoInfo(Uri uri, Rect rect, String path) {
        mUri = uri;
        mRect = rect;
        mPath = path;
    }

    public Rect getRect() {
        return mRect;
    }

    @Override
    public boolean isCanPlay() {
        return mUri != null || mPath != null;
    }

    @Override
    public String getSkipUrl() {
        return null;
    }

    @Override
    public boolean isSkipEnable() {
        return true;
    }

    @Override
    public int getSkipDuration() {
        return 0;
    }

    @Override
    public boolean isSkipTvEnable() {
        return true;
    }

    @Override
    public int getSkipStartOffset() {
        return SKIP_START_OFFSET;
    }

    @Override
    public boolean isSkipAlwaysShow() {
        return true;
    }

    @Override
    public Uri getVideoUri() {
        return mUri;
    }

    @Override
    public String getVideoPath() {
        return mPath;
    }
}
