package com.dalrolio.chatservice.chatui.listener;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;

import java.util.Map;

/**
 * What the chat connection tells the screens: a message sent or received, a conversation deleted,
 * a group changed (keys action_name, group_arg_id, group_arg_name, group_arg_type,
 * group_arg_creator, group_arg_members).
 */
public interface MessageListener {

    void onMessageSend(ChatChannel channel, MsgItem msgItem);

    void onMessageReceive(ChatChannel channel, MsgItem msgItem);

    void onMessageDelete(String channelId, int channelType);

    void onGroupChange(Map<String, String> groupArgs);
}
