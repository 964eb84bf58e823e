package com.dalrolio.ecg.chatui.data.model.impl.group;

import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.net.WebSocketManager;

/**
 * The global random chat: the channel (type 12) of the current global random room.
 */
public class GlobalGroup extends BaseGroup {

    public GlobalGroup() {
        super(ChannelManager.getInstance().getChannel(12, WebSocketManager.globalRandomRoomId));
    }

    @Override
    public int getType() {
        return TYPE_GLOBAL_CHAT;
    }
}
