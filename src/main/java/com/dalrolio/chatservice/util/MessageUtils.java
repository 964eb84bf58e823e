package com.dalrolio.chatservice.util;

import android.text.TextUtils;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.net.WebSocketManager;

public class MessageUtils {

    /** Message type on the chat server: text typed by a user. */
    public static final int TYPE_TEXT = 0;
    /** Message type on the chat server: a game or system message (any other post). */
    public static final int TYPE_SYSTEM = 1;
    /** Message type on the chat server: a voice message (post 501). */
    public static final int TYPE_VOICE = 2;

    /**
     * Posts 0 (text), 6 (horn), 303 (emoji) and 999999 (mail to self) are user text; 501 is voice;
     * every other post is a game/system message.
     */
    public static int getMessageType(int post) {
        switch (post) {
            case MsgItem.POST_NORMAL:
            case MsgItem.POST_HORN:
            case MsgItem.POST_NEW_EMOJ:
            case MsgItem.POST_ALLIANCE_ALL:
                return TYPE_TEXT;
            case MsgItem.POST_AUDIO:
                return TYPE_VOICE;
            default:
                return TYPE_SYSTEM;
        }
    }

    /**
     * The chat server room of a channel: the fixed room of its type when WebSocketManager has
     * one (country, alliance, ...), otherwise the channel id (groups).
     */
    public static String getMessageRoomId(ChatChannel channel) {
        String roomId = WebSocketManager.getInstance().getRoomId(channel.channelType);
        return TextUtils.isEmpty(roomId) ? channel.channelID : roomId;
    }

    /**
     * @ mentions work in country (0), alliance (1), group (3) and cross-server group (11) chats.
     */
    public static boolean isSupportAtMessage(int channelType) {
        return channelType == 0 || channelType == 1 || channelType == 3 || channelType == 11;
    }
}
