package com.dalrolio.chatservice.chatui.message;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalrolio.chatservice.chatui.log.LogReportManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.ndk.ECGNativeJniWrapper;

import java.util.HashSet;
import java.util.Set;

/**
 * Taps on game-share messages that wait for the game's answer (ECGNaviteAdapter
 * notifyClickGameShareMessageResult), and the url params of the web view.
 */
public class MessageClickManager {

    private static final String TAG = "MessageClickManager";

    private final Set<String> mWaitClicks = new HashSet<>();

    private static class Instance {
        private static final MessageClickManager instance = new MessageClickManager();
    }

    private MessageClickManager() {
    }

    public static MessageClickManager getInstance() {
        return Instance.instance;
    }

    /**
     * "uid=..&serverId=..&lang=.." of the current user, for "{WebActivityManager.getUrlParams}".
     */
    public String getWebViewParam() {
        UserInfo user = UserManager.getInstance().getCurrentUser();
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("uid", user != null ? user.uid : "");
        builder.appendQueryParameter("serverId", String.valueOf(user != null ? user.serverId : 0));
        builder.appendQueryParameter("lang", ConfigManager.getInstance().gameLang);
        return builder.build().getEncodedQuery();
    }

    /**
     * Hands the tap to the game and waits for its answer.
     */
    public void handlerGameWaitClick(String param) {
        synchronized (mWaitClicks) {
            mWaitClicks.add(param);
        }
        ECGNativeJniWrapper.commonMessageClick(param);
    }

    /**
     * The game's answer: val true, the tap was taken; false, result is the tip (language key) to show.
     */
    public void onHandlerGameWaitClickResult(String result, boolean val, String param) {
        SDKLog.d(TAG, "game wait click result:" + result + ", val:" + val + ", param:" + param);
        synchronized (mWaitClicks) {
            if (!mWaitClicks.remove(param)) {
                return;
            }
        }
        if (val) {
            LogReportManager.reportClick(param);
            return;
        }
        if (TextUtils.isEmpty(result)) {
            return;
        }
        final Context context = UIManager.getContext();
        final String tip = LanguageManager.getLangByKey(result);
        if (context != null) {
            UIManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
