package com.dalrolio.ecg.chatui.chat.impl;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.net.WebSocketManager;

/**
 * Sends an uploaded voice message to a user over the chat connection. type is the contact type:
 * 1 normal, 2 mod, 3 drifting bottle, 4 nearby, 20 to oneself.
 */
public class UserMessageSender {
    private static final String TAG = "UserMessageSender";

    public void sendVoice(String uid, String msg, long sendTime, int post, int type, String lang, String url, String md5, int length) {
        try {
            WebSocketManager.getInstance().sendMessageCommand("chat.user", uid, msg, post, type, (int) sendTime,
                    RoomMessageSender.voiceExtra(post, lang, url, md5, length));
        } catch (Exception e) {
            SDKLog.e(TAG, "sendVoice", e);
        }
    }
}
