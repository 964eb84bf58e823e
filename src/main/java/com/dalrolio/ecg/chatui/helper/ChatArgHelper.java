/*
 * Each check is true only when the wrapper is non-null and its payload is the expected chat model
 * type. That is MsgItem for messages, ChatChannel for conversations and groups, and UserInfo for
 * friends. A null payload fails the instanceof test, so after a true result the caller can cast
 * the payload without further checks.
 */
package com.dalrolio.ecg.chatui.helper;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IMessage;

/**
 * Checks that a data-layer object is present and wraps the chat model record the helpers cast to.
 */
public class ChatArgHelper {

    public static boolean checkMessage(IMessage message) {
        return message != null && message.getMessage() instanceof MsgItem;
    }

    public static boolean checkConversation(IConversation conversation) {
        return conversation != null && conversation.getConversation() instanceof ChatChannel;
    }

    public static boolean checkGroup(IGroup group) {
        return group != null && group.getGroup() instanceof ChatChannel;
    }

    public static boolean checkFriend(IFriend friend) {
        return friend != null && friend.getFriend() instanceof UserInfo;
    }
}
