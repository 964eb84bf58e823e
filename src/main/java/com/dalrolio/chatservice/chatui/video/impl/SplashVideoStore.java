/*
 * Video store for the splash screen: its keys carry a "splash_" prefix, it counts as enabled until
 * set otherwise, and it names each downloaded file by the MD5 of its URL, which is the name
 * isDownload expects. download drops calls that lack a context, URL or MD5 and passes the rest to
 * ThreadExecutorWrapper, which runs downloadAsync.
 */
package com.dalrolio.chatservice.chatui.video.impl;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.thread.ThreadExecutorWrapper;
import com.dalrolio.chatservice.util.MathUtil;

public class SplashVideoStore extends BaseVideoStore {

    private static final String PREFIX = "splash_";

    @Override
    public boolean isEnable(Context context) {
        return super.isEnable(context, true);
    }

    @Override
    public void setVideoPath(Context context, String videoPath) {
        super.setVideoPath(context, videoPath);
    }

    @Override
    public Uri getVideoUri(Context context) {
        return super.getVideoUri(context);
    }

    @Override
    public String getPrefix(String name) {
        return PREFIX + name;
    }

    @Override
    public void download(final Context context, final String url, final String md5) {
        if (context == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
            return;
        }

        SDKLog.d(TAG, "download url:" + url + ", md5:" + md5);
        ThreadExecutorWrapper.executeTask(() -> {
            downloadAsync(context, url, md5);
        });
    }

    @Override
    protected String getVideoStoreName(String url) {
        return MathUtil.md5(url);
    }

    /**
     * Builds an android.resource URI for a raw resource id in this app's package, and returns null
     * if building it fails.
     */
    private Uri getRawUri(Context context, int rawId) {
        try {
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + rawId);
        } catch (Exception e) {
            SDKLog.e(TAG, "getRawUri err:" + e);
            return null;
        }
    }
}
