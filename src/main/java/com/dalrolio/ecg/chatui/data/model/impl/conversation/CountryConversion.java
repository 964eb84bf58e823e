/*
 * Gives the country channel its own conversation class, with every behaviour taken unchanged from
 * Conversation.
 */
package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.chatservice.model.ChatChannel;

/**
 * The country channel (type 0).
 */
public class CountryConversion extends Conversation {

    public CountryConversion(ChatChannel conversation, boolean hasMoreData, boolean hasAtMessage) {
        super(conversation, hasMoreData, hasAtMessage);
    }
}
