package com.dalrolio.chatservice.chatui.video;

import android.content.Context;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.chatui.video.impl.AdMobVideoStore;
import com.dalrolio.chatservice.view.AdMobVideoActivity;

/**
 * The in-house reward video: played from its cached copy when one was downloaded, else streamed
 * from the url while a copy is downloaded for the next time.
 */
public class AdMobVideoManager {
    private static final String TAG = "AdMobVideoManager";

    public void playAdMobVideo(String url) {
        SDKLog.d(TAG, "playAdMobVideo url:" + url);
        Context context = UIManager.getContext();
        IVideoStore store = new AdMobVideoStore(url);
        AdMobVideoActivity.startActivity(UIManager.getGameActivity(), url, store.getVideoPath(context));
        store.download(context, url, null);
    }
}
