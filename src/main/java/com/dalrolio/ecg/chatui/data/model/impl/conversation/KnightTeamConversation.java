/*
 * Gives the knight team channel its own conversation class, with every behaviour taken unchanged
 * from Conversation.
 */
package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.chatservice.model.ChatChannel;

/**
 * The knight team channel (type 14).
 */
public class KnightTeamConversation extends Conversation {

    public KnightTeamConversation(ChatChannel conversation, boolean hasMoreData, boolean hasAtMessage) {
        super(conversation, hasMoreData, hasAtMessage);
    }
}
