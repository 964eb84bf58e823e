package com.dalrolio.ecg.chatui.chat.impl;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.net.WebSocketManager;

import org.json.JSONObject;

/**
 * Sends an uploaded voice message to a room over the chat connection.
 */
public class RoomMessageSender {
    private static final String TAG = "RoomMessageSender";

    public void sendVoice(String roomId, String msg, long sendTime, int post, int type, String lang, String url, String md5, int length) {
        try {
            WebSocketManager.getInstance().sendMessageCommand("chat.room", roomId, msg, type, (int) sendTime,
                    voiceExtra(post, lang, url, md5, length), url, null);
        } catch (Exception e) {
            SDKLog.e(TAG, "sendVoice", e);
        }
    }

    /**
     * The extra of a voice message: post, userLang, mediaUrl, mediaMd5, mediaDuration (s).
     */
    static JSONObject voiceExtra(int post, String lang, String url, String md5, int length) throws Exception {
        JSONObject extra = new JSONObject();
        extra.put("post", post);
        extra.putOpt("userLang", lang);
        extra.putOpt("mediaUrl", url);
        extra.putOpt("mediaMd5", md5);
        extra.put("mediaDuration", length);
        return extra;
    }
}
