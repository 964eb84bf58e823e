/*
 * Reads a video's name, width, height and duration from the last path segment of its URL. The text
 * between the last "/" and the last "." is split into key=value pairs on "&". Unknown keys and
 * malformed pairs are ignored. Fields not found stay at 0 or null. For example,
 * ".../w=1&width=720&height=1280.mp4" gives width 720 and height 1280, so isLandscape is false.
 */
package com.dalrolio.chatservice.chatui.video.impl;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;

public class AdMobInfo {
    private static final String TAG = "AdMobInfo";
    protected int width;
    protected int height;
    protected int duration;
    protected String name;

    public boolean isLandscape() {
        // Equal sides, including the default 0 and 0, count as not landscape.
        return width > height;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "AdMobInfo{" +
                "name='" + name + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", duration=" + duration +
                '}';
    }

    /**
     * 解析广告地址中的广告信息， url包含： name,width,height,duration信息
     * 参数位于最后一个 "/" 与最后一个 "." 之间，如 .../name=rare&width=1920&height=1080&duration=5000.webm
     * @param url           广告视频地址
     * @return 解析出的广告信息，解析失败时各字段为默认值
     */
    public static AdMobInfo parse(String url) {
        AdMobInfo info = new AdMobInfo();
        try {
            if (TextUtils.isEmpty(url)) {
                return info;
            }

            int urlLength = url.length();
            // 获取视频参数开始位置
            int startIndex = url.lastIndexOf("/");
            if (startIndex < 0 || startIndex > urlLength - 1) {
                return info;
            }

            // 获取参数结束位置
            int endIndex = url.lastIndexOf(".");
            if (endIndex < 0 || endIndex > urlLength - 1 || endIndex < startIndex) {
                return info;
            }

            // 获取参数内容
            String paramContent = url.substring(startIndex + 1, endIndex);
            if (TextUtils.isEmpty(paramContent)) {
                return info;
            }

            // 解析参数内容
            // 参数通过 & 隔开
            String[] params = paramContent.split("&");
            if (params == null || params.length == 0) {
                return info;
            }

            // 通过 = 获取具体参数的 key 和 value
            // 如：name=rare
            for (String param : params) {
                // String.split drops trailing empty parts, so "name=" gives one part and "a=b=c"
                // gives three; both are skipped.
                String[] tmp = param.split("=");
                if (tmp == null || tmp.length != 2) {
                    continue;
                }

                if ("name".equals(tmp[0])) {
                    info.name = tmp[1];
                } else if ("width".equals(tmp[0])) {
                    // A non-numeric value throws NumberFormatException, which ends the whole loop
                    // in the catch; fields set before it keep their values and later ones stay at
                    // default.
                    info.width = Integer.parseInt(tmp[1]);
                } else if ("height".equals(tmp[0])) {
                    info.height = Integer.parseInt(tmp[1]);
                } else if ("duration".equals(tmp[0])) {
                    info.duration = Integer.parseInt(tmp[1]);
                }
            }

            SDKLog.d(TAG, "parse info:" + info);

        } catch (Exception e) {
            SDKLog.e(TAG, "parse err:", e);
        }

        return info;
    }
}
