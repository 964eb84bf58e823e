/*
 * Keeps at most one floating video view over the game activity, in a static field. Both play and
 * stop hop to the UI thread, so that field is only read and written there. Playing first stops any
 * current video, then builds a new view in the given rect and hands it the url.
 */
package com.dalrolio.chatservice.util;

import android.app.Activity;
import android.graphics.Rect;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.view.video.VideoFloatView;

/**
 * Plays a video in a rect over the game activity (x, y, width, height in pixels); one at a time.
 * The view waits for its play button.
 */
public class VideoPlayer {
    private static final String TAG = "VideoPlayer";

    private static VideoFloatView sVideoView;

    public static void playVideo(final String url, final float x, final float y, final float w, final float h) {
        final Activity activity = UIManager.getGameActivity();
        if (!UIManager.checkActivity(activity)) {
            SDKLog.e(TAG, "playVideo: no game activity");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stopping first keeps a single view alive, so a second play call replaces the
                // first video rather than stacking another on top of it.
                stopVideoOnUiThread();
                // Float edges are truncated, not rounded: x 10.6 with w 100.7 gives left 10 and
                // right 111.
                sVideoView = new VideoFloatView(activity, new Rect((int) x, (int) y, (int) (x + w), (int) (y + h)));
                sVideoView.setVideoURI(url);
            }
        });
    }

    public static void stopVideo() {
        final Activity activity = UIManager.getGameActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopVideoOnUiThread();
            }
        });
    }

    private static void stopVideoOnUiThread() {
        if (sVideoView != null) {
            sVideoView.stopVideo();
            sVideoView = null;
        }
    }
}
