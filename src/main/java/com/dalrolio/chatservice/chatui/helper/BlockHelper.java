/*
 * Tells whether a one-to-one user chat channel is blocked, by looking up that channel's user in
 * the restrict list under the shield type.
 */
package com.dalrolio.chatservice.chatui.helper;

import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.UserManager;

/**
 * A user channel is blocked while its user is shielded.
 */
public class BlockHelper {
    private static final int RESTRICT_SHIELD = 1;

    public static boolean isBlock(ChatChannel channel) {
        // Null and non-user channels, such as group or country channels, are never blocked.
        if (channel == null || !channel.isUserChatChannel()) {
            return false;
        }
        // The channel id is turned into the real user id before the restrict-list lookup.
        String uid = ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID);
        return UserManager.getInstance().isInRestrictList(uid, RESTRICT_SHIELD);
    }
}
