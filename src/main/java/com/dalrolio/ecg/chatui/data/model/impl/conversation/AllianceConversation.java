/*
 * Gives the alliance channel its own conversation class, with every behaviour taken unchanged from
 * Conversation.
 */
package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.chatservice.model.ChatChannel;

/**
 * The alliance channel (type 1).
 */
public class AllianceConversation extends Conversation {

    public AllianceConversation(ChatChannel conversation, boolean hasMoreData, boolean hasAtMessage) {
        super(conversation, hasMoreData, hasAtMessage);
    }
}
