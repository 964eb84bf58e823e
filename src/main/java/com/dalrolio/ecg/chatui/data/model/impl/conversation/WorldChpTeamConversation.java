/*
 * Gives the world-championship team channel its own conversation class, with every behaviour taken
 * unchanged from Conversation.
 */
package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.chatservice.model.ChatChannel;

/**
 * The world-championship team channel (type 15).
 */
public class WorldChpTeamConversation extends Conversation {

    public WorldChpTeamConversation(ChatChannel conversation, boolean hasMoreData, boolean hasAtMessage) {
        super(conversation, hasMoreData, hasAtMessage);
    }
}
