/*
 * Stores an ad video per URL. The prefix it builds adds the MD5 of the constructor URL, so each ad
 * URL gets separate entries. Downloads run on a background executor. isDownload decides from the
 * stored file name whether a fetch is due. It always reports itself enabled.
 */
package com.dalrolio.chatservice.chatui.video.impl;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.thread.ThreadExecutorWrapper;
import com.dalrolio.chatservice.util.MathUtil;

import java.io.File;

/**
 * 广告视频存储
 */
public class AdMobVideoStore extends BaseVideoStore {
    private static final String PREFIX = "ad_mob_";

    private String mUrl;

    public AdMobVideoStore(String url) {
        mUrl = url;
    }

    @Override
    public void setVideoPath(Context context, String path) {
        super.setVideoPath(context, path);
    }

    @Override
    public Uri getVideoUri(Context context) {
        return super.getVideoUri(context);
    }

    @Override
    public String getVideoPath(Context context) {
        return super.getVideoPath(context);
    }

    @Override
    public String getPrefix(String suffix) {
        // Uses the constructor URL, not the url passed to download, so two stores for different
        // ads never share a prefix.
        return PREFIX + suffix + "_" + MathUtil.md5(mUrl);
    }

    @Override
    public void download(final Context context, final String url, final String md5) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        SDKLog.d("BaseVideoStore", "download url:" + url + ", md5:" + md5);

        // Returns at once; downloadAsync runs on a pool thread through ThreadExecutorWrapper.
        ThreadExecutorWrapper.executeTask(() -> downloadAsync(context, url, md5));
    }

    @Override
    protected String getVideoStoreName(String url) {
        // The stored name is the MD5 of the URL, the same value isDownload compares the file name
        // against.
        return MathUtil.md5(url);
    }

    @Override
    protected boolean isDownload(Context context, String url, String md5) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }

        // Returns false only when a stored file exists and its name equals MD5(url); a missing
        // path, a missing file or a different name all give true, while a null context or an empty
        // url give false.
        String videoStorePath = getVideoPath(context);
        if (TextUtils.isEmpty(videoStorePath)) {
            return true;
        }

        File videoFileStore = new File(videoStorePath);
        if (!videoFileStore.exists()) {
            return true;
        }

        String videoFileStoreName = videoFileStore.getName();
        if (TextUtils.isEmpty(videoFileStoreName)) {
            return true;
        }

        return !videoFileStoreName.equals(MathUtil.md5(url));
    }

    @Override
    public boolean isEnable(Context context) {
        return true;
    }
}
