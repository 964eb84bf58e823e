package com.dalrolio.ecg.chatui.data.model.impl.group;

import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.net.WebSocketManager;

/**
 * The local random chat: the channel (type 13) of the current local random room.
 */
public class LocalGroup extends BaseGroup {

    public LocalGroup() {
        super(ChannelManager.getInstance().getChannel(13, WebSocketManager.localRandomRoomId));
    }

    @Override
    public int getType() {
        return TYPE_LOCAL_CHAT;
    }
}
