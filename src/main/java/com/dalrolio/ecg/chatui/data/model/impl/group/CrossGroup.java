/*
 * Marks a cross-server channel as a group of the cross-chat type, with all other group behaviour
 * taken from BaseGroup.
 */
package com.dalrolio.ecg.chatui.data.model.impl.group;

import com.dalrolio.chatservice.model.ChatChannel;

/**
 * A cross-server group (channel type 11).
 */
public class CrossGroup extends BaseGroup {

    public CrossGroup(ChatChannel channel) {
        super(channel);
    }

    @Override
    public int getType() {
        return TYPE_CROSS_CHAT;
    }
}
