package com.dalrolio.ecg.chatui.data.utils;

import android.text.TextUtils;

import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.BaseConversation;

/**
 * Between the screens' conversation (id, type) and the chat model's channels.
 */
public class WrapUtils {

    public static boolean isSingleChat(ChatChannel channel) {
        return channel != null && channel.isUserChatChannel();
    }

    /**
     * The conversation of a single chat with a user: its channel id is the user's uid.
     */
    public static String wrapConversationId(String uid) {
        return uid;
    }

    /**
     * The channel of a conversation, made when new. Country and alliance are the current user's;
     * a room conversation opened without an id (a chat tab) is the current room of its type.
     * A group is made by the chat server's room frames alone, so one quit is not made again.
     * Null when there is none (no alliance, no room, no such group).
     */
    public static ChatChannel getChannel(String conversationId, int conversationType) {
        ChannelManager manager = ChannelManager.getInstance();
        switch (conversationType) {
            case ConversationType.TYPE_COUNTRY:
                return manager.getCountryChannel();
            case ConversationType.TYPE_ALLIANCE:
                return manager.getAllianceChannel();
            case ConversationType.TYPE_SYSTEM:
                return BaseConversation.ID_SYSTEM_COUNTRY.equals(conversationId)
                        ? manager.getCountrySysChannel() : manager.getAllianceSysChannel();
            case ConversationType.TYPE_GROUP:
            case ConversationType.TYPE_CROSS_GROUP:
                return manager.findChannel(ConversationType.toChannelType(conversationType), conversationId);
            default:
                int channelType = ConversationType.toChannelType(conversationType);
                String id = conversationId;
                if (TextUtils.isEmpty(id)) {
                    id = WebSocketManager.getInstance().getRoomId(channelType);
                }
                return manager.getChannel(channelType, id);
        }
    }
}
