/*
 * Gives the battle channel its own conversation class, with every behaviour taken unchanged from
 * Conversation.
 */
package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.chatservice.model.ChatChannel;

/**
 * The battle channel (type 7).
 */
public class BattleConversion extends Conversation {

    public BattleConversion(ChatChannel conversation, boolean hasMoreData, boolean hasAtMessage) {
        super(conversation, hasMoreData, hasAtMessage);
    }
}
