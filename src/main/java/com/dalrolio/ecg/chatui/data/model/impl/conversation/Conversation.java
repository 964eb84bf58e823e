package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.chatservice.model.ChatChannel;

/**
 * A conversation over one channel, as BaseConversation reads it.
 */
public class Conversation extends BaseConversation {

    public Conversation(ChatChannel conversation) {
        super(conversation);
    }

    public Conversation(ChatChannel conversation, boolean hasMoreData, boolean hasAtMessage) {
        super(conversation, hasMoreData, hasAtMessage);
    }
}
