/*
 * Marks a group chat channel as a group of the group-chat type, with all other group behaviour
 * taken from BaseGroup.
 */
package com.dalrolio.ecg.chatui.data.model.impl.group;

import com.dalrolio.chatservice.model.ChatChannel;

/**
 * A group chat room (channel type 3).
 */
public class Group extends BaseGroup {

    public Group(ChatChannel channel) {
        super(channel);
    }

    @Override
    public int getType() {
        return TYPE_GROUP_CHAT;
    }
}
